/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
