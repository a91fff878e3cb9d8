/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps values in an insertion-ordered map, with a nested section stored as a MemorySection under
 * one key, and walks dotted paths one key at a time. This stub keeps no defaults, so contains and
 * isSet both see only values set here, while Bukkit's contains also counts a configuration's
 * defaults.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            values.put(key, value);
            if (deep && value instanceof MemorySection section) {
                section.getValues(true).forEach((path, nested) -> values.put(key + "." + path, nested));
            }
        });
        return values;
    }

    public boolean contains(String path) { return get(path, null) != null; }
    public boolean isSet(String path) { return get(path, null) != null; }
    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) return value == null ? def : value;
        return value instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path); else map.put(path, wrap(value));
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof MemorySection)) {
            if (value == null) return;
            map.put(key, new MemorySection());
        }
        ((MemorySection) map.get(key)).set(path.substring(dot + 1), value);
    }

    /** Maps become sections, keys as text. */
    protected static Object wrap(Object value) {
        if (!(value instanceof Map<?, ?> source)) return value;
        MemorySection section = new MemorySection();
        source.forEach((key, nested) -> {
            if (nested != null) section.map.put(String.valueOf(key), wrap(nested));
        });
        return section;
    }

    /** The section as plain nested maps. */
    protected Map<String, Object> unwrap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value instanceof MemorySection section ? section.unwrap() : value));
        return out;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        // A section at the path gives def here, whereas Bukkit's getString returns toString() of
        // any non-null value, a section included.
        return value == null || value instanceof MemorySection ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean || entry instanceof Character) out.add(String.valueOf(entry));
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof Map<?, ?> map) out.add(map);
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public boolean isList(String path) { return get(path) instanceof List; }
}
