/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.boss;

public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
