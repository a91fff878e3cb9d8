/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST;

    public enum SlotType { CONTAINER, OUTSIDE }
}
