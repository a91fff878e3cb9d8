/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.entity;

public interface Display extends Entity {
    void setBillboard(Billboard billboard);

    enum Billboard { CENTER }
}
