/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.scoreboard;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);
    /** The team the entry (a player name) is on, or null. */
    Team getEntryTeam(String entry);
}
