/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }
