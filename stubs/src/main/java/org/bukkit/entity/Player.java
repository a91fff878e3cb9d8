/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;

/** An online player. As on Paper, a player is an adventure Audience (dialogs included). */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer, Audience {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    Inventory getInventory();
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    boolean isValid();
    boolean isDead();
    GameMode getGameMode();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    Spigot spigot();

    interface Spigot {
        void sendMessage(BaseComponent... components);
        void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
