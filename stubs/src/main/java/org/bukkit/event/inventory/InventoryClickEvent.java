/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private final ItemStack cursor;

    public InventoryClickEvent(HumanEntity whoClicked, InventoryView view, int rawSlot, boolean rightClick, ItemStack cursor) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }
    public InventoryView getView() { return view; }
    /** The top inventory of the view. */
    public Inventory getInventory() { return view.getTopInventory(); }
    /** Raw slots below the top inventory's size are in it; the rest are in the player's own. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }
    public int getRawSlot() { return rawSlot; }
    public InventoryType.SlotType getSlotType() { return rawSlot < 0 ? InventoryType.SlotType.OUTSIDE : InventoryType.SlotType.CONTAINER; }
    public boolean isRightClick() { return rightClick; }
    /** The item on the cursor, or null. */
    public ItemStack getCursor() { return cursor; }
    /** The stand-in server moves no items on a click, so there is nothing to cancel. */
    public void setCancelled(boolean cancelled) { }
}
