/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
