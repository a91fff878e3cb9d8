/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** plugin.yml. */
public final class PluginDescriptionFile {
    /**
     * A missing name, version or main gives the text "null" here, while Bukkit rejects such a
     * plugin.yml.
     */
    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> loaded = new Yaml().load(in);
        this.values = loaded == null ? Map.of() : loaded;
    }

    public String getName() { return String.valueOf(values.get("name")); }
    public String getVersion() { return String.valueOf(values.get("version")); }
    public String getMain() { return String.valueOf(values.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = values.get("commands");
        return commands instanceof Map<?, ?> map ? (Map<String, Map<String, Object>>) map : new LinkedHashMap<>();
    }
}
