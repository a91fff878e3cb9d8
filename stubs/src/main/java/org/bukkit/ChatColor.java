/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit;

public enum ChatColor {
    RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() { return "\u00a7" + code; }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9A-FK-ORX]", "");
    }
}
