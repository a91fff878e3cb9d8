/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    InventoryHolder getHolder();
    int getSize();
    void setItem(int slot, ItemStack item);
    /** Fills similar stacks, then empty slots; returns what did not fit, keyed by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
