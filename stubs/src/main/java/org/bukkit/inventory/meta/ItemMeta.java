/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds the name, lore, glint override and tagged data as plain fields; two metas are equal when
 * all four match, with missing lore and empty lore counted the same.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Boolean glintOverride;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public boolean hasEnchantmentGlintOverride() { return glintOverride != null; }
    public boolean getEnchantmentGlintOverride() { return Boolean.TRUE.equals(glintOverride); }
    public void setEnchantmentGlintOverride(Boolean glint) { this.glintOverride = glint; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore == null || lore.isEmpty() ? null : lore, m.lore == null || m.lore.isEmpty() ? null : m.lore)
                && Objects.equals(glintOverride, m.glintOverride) && data.equals(m.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, glintOverride, data); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
