/*
 * Attached to an editor inventory to record which page, context, page index and search text
 * produced it. Code that gets this holder back from the inventory can then tell editor views apart
 * and rebuild the same view.
 */
package me.norrerio.foKoTH.editor;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class EditorHolder implements InventoryHolder {
    private final EditorPage page;
    private final String context;
    private final int pageIndex;
    private final String search;

    public EditorHolder(EditorPage page, String context, int pageIndex, String search) {
        this.page = page;
        this.context = context;
        this.pageIndex = pageIndex;
        // A null search is stored as an empty string, so search() never returns null.
        this.search = search == null ? "" : search;
    }

    public EditorPage page() {
        return page;
    }

    public String context() {
        return context;
    }

    public int pageIndex() {
        return pageIndex;
    }

    public String search() {
        return search;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
