/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration; a broken one is also logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            Object loaded = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (loaded instanceof Map<?, ?> map) map.forEach((key, value) -> config.set(String.valueOf(key), value));
        } catch (Exception ex) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + ex.getMessage());
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        options.setAllowUnicode(true);
        options.setDereferenceAliases(true);
        Map<String, Object> values = unwrap();
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }
}
