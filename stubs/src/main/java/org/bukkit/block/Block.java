/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
