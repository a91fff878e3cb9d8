/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.boss;

public enum BarStyle { SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20 }
