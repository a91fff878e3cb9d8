package me.norrerio.foKoTH.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Locations as config text: "world,10,64,-20" (world name, x, y, z).
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    public static String serialize(Location location) {
        if (location == null || location.getWorld() == null) {
            return "";
        }
        return location.getWorld().getName() + "," + number(location.getX()) + "," + number(location.getY()) + "," + number(location.getZ());
    }

    /**
     * Null, blank or malformed text, or a world the server does not have, gives null.
     */
    public static Location parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 4) {
            return null;
        }
        World world = Bukkit.getWorld(parts[0].trim());
        if (world == null) {
            return null;
        }
        try {
            return new Location(world, Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Block coordinates and world for messages: "10, 64, -20 (world)".
     */
    public static String shortString(Location location) {
        if (location == null) {
            return "-";
        }
        return location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ()
                + " (" + (location.getWorld() == null ? "?" : location.getWorld().getName()) + ")";
    }

    /**
     * Whole numbers are written without a fraction, so block corners read "10" rather than "10.0".
     */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
