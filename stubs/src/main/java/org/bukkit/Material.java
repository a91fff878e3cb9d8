/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit;

import java.util.Locale;

/** The materials FoKoTH and its default files name, and a few common reward items. */
public enum Material {
    AIR, STONE, GRASS_BLOCK, TNT, BEACON, COMMAND_BLOCK, LEVER, REDSTONE_TORCH, HOPPER, COMPARATOR, BARRIER,
    CLOCK, COMPASS, PAPER, BOOK, WRITABLE_BOOK(1), NAME_TAG, ARROW, EMERALD, DIAMOND, GOLD_INGOT, IRON_INGOT,
    NETHERITE_INGOT, GOLDEN_APPLE, EXPERIENCE_BOTTLE, DRAGON_BREATH, BLAZE_POWDER, ENDER_PEARL(16), OAK_SIGN(16),
    WHITE_BANNER(16), ITEM_FRAME, GLOW_ITEM_FRAME, PLAYER_HEAD, LIME_CONCRETE, GRAY_CONCRETE, RED_CONCRETE,
    GRAY_STAINED_GLASS_PANE, DIAMOND_AXE(1), DIAMOND_SWORD(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() { return maxStackSize; }
    public boolean isAir() { return this == AIR; }

    /** "diamond", "minecraft:diamond" and "DIAMOND" all give DIAMOND; unknown names give null. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
