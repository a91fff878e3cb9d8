/* Stand-in for PlaceholderAPI, written from FoKoTH's calls: not the real plugin. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** Answers %identifier_params% once registered. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    /** The value, or null to leave the placeholder as written. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
    public boolean unregister() { return PlaceholderAPI.unregisterExpansion(this); }
}
