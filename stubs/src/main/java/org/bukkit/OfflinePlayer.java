/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    boolean isOnline();
    /** The online player, or null. */
    Player getPlayer();
}
