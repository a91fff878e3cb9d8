package me.norrerio.foKoTH.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An item as config keys: material, amount, name, lore and glow. Name and lore are templates whose
 * %key% placeholders are filled when the item is built.
 */
public final class ItemDefinition {

    private final Material material;
    private final int amount;
    private final String name;
    private final List<String> lore;
    private final boolean glow;

    private ItemDefinition(Material material, int amount, String name, List<String> lore, boolean glow) {
        this.material = material;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
        this.glow = glow;
    }

    /**
     * A missing section, or a material name the server does not know, gives the fallback material.
     * The amount defaults to 1, the name to the material's own.
     */
    public static ItemDefinition from(ConfigurationSection section, Material fallback) {
        if (section == null) {
            return new ItemDefinition(fallback, 1, null, List.of(), false);
        }
        Material material = Material.matchMaterial(section.getString("material", fallback.name()));
        return new ItemDefinition(material == null ? fallback : material,
                section.getInt("amount", 1),
                section.getString("name"),
                section.getStringList("lore"),
                section.getBoolean("glow", false));
    }

    /**
     * The definition of an item in hand, as the editor stores it.
     */
    public static ItemDefinition fromItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return new ItemDefinition(item.getType(), item.getAmount(),
                meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null,
                meta != null && meta.hasLore() ? meta.getLore() : List.of(),
                meta != null && meta.hasEnchantmentGlintOverride() && meta.getEnchantmentGlintOverride());
    }

    public Material material() {
        return material;
    }

    /**
     * The keys that from reads back.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("material", material.name());
        map.put("amount", amount);
        if (name != null) map.put("name", name);
        if (!lore.isEmpty()) map.put("lore", lore);
        map.put("glow", glow);
        return map;
    }

    /**
     * Each %key% in the name and lore is replaced from the map, then the text is coloured.
     */
    public ItemStack build(JavaPlugin plugin, MessageService messages, Map<String, String> placeholders) {
        ItemStack item = new ItemStack(material, Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        if (name != null) meta.setDisplayName(messages.format(apply(name, placeholders)));
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>();
            for (String line : lore) lines.add(messages.format(apply(line, placeholders)));
            meta.setLore(lines);
        }
        if (glow) meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The item tagged with the plugin's "starter" key holding the KoTH id, which
     * KothManager.starterId reads back.
     */
    public ItemStack buildStarter(JavaPlugin plugin, MessageService messages, String kothId, Map<String, String> replacements) {
        ItemStack item = build(plugin, messages, replacements);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "starter"), PersistentDataType.STRING, kothId);
            item.setItemMeta(meta);
        }
        return item;
    }

    private String apply(String template, Map<String, String> placeholders) {
        String out = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            out = out.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return out;
    }
}
