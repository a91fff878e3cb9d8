/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return items.length; }

    /** An emptied stack (amount 0) is air. */
    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getAmount() <= 0 || item.getType().isAir() ? null : item;
    }

    @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < added.length; index++) {
            ItemStack item = added[index];
            // A null entry fails here with a NullPointerException, whereas Bukkit rejects a null
            // item with an IllegalArgumentException.
            int remaining = item.getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item) && present.getAmount() < present.getMaxStackSize()) {
                    int moved = Math.min(remaining, present.getMaxStackSize() - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(remaining, item.getMaxStackSize()));
                    items[slot] = stack;
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftovers.put(index, left);
            }
        }
        return leftovers;
    }

    /** One line per filled slot. */
    List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < items.length; slot++) {
            if (getItem(slot) != null) lines.add(slot + ": " + describe(getItem(slot)));
        }
        return lines;
    }

    static String describe(ItemStack item) {
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return out.toString();
        if (meta.hasDisplayName()) out.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta.getEnchantmentGlintOverride()) out.append(" (glowing)");
        if (meta.hasLore()) out.append(" lore: ").append(String.join(" | ", meta.getLore()));
        return out.toString();
    }
}
