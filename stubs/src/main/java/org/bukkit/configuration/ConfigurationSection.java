/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths ("a.b.c"); a nested map is a section. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    /** With deep, every nested path, sections included. */
    Map<String, Object> getValues(boolean deep);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path, int def);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path, double def);
    List<String> getStringList(String path);
    List<Map<?, ?>> getMapList(String path);
    ConfigurationSection getConfigurationSection(String path);
}
