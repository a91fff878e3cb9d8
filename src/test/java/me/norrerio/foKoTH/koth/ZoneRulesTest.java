/*
 * Checks KothZone geometry and LocationUtil text parsing directly, without starting the plugin.
 * Creating a StandInServer first makes the worlds available through Bukkit.getWorld.
 */
package me.norrerio.foKoTH.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.norrerio.foKoTH.util.LocationUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInServer;

class ZoneRulesTest {

    @Test
    void zoneContainsTheCornerBlocksAndCentresOnTheirBox(@TempDir Path dir) {
        Console console = new Console(new StandInServer(dir.toFile(), line -> { }), null);
        World world = Bukkit.getWorld("world");
        // The corners are given out of order. Blocks 10 to 14 span 10.0 to 15.0, so the centre x
        // is 12.5. Blocks 64 to 68 span 64.0 to 69.0, so the centre y is 66.5.
        KothZone zone = new KothZone(new Location(world, 14, 68, 10), new Location(world, 10, 64, 14));
        Location center = zone.center();
        assertEquals(12.5, center.getX());
        assertEquals(66.5, center.getY());
        assertEquals(12.5, center.getZ());
        // Moving the returned centre must not move the zone's centre, so each call returns a
        // separate Location.
        center.add(0, 3, 0);
        assertNotSame(center, zone.center());
        assertEquals(66.5, zone.center().getY());

        console.run("join Steve");
        Player steve = Bukkit.getPlayerExact("Steve");
        // x 14.99 is still in block 14, the corner block; x 15 is the first block outside.
        console.run("move Steve 14.99 68.5 10");
        assertTrue(zone.contains(steve), "the corner block counts");
        console.run("move Steve 15 66 12");
        assertFalse(zone.contains(steve));
        // The same coordinates in another world are outside the zone.
        console.run("move Steve 12 66 12 world_nether");
        assertFalse(zone.contains(steve));

        // Corners in two different worlds make the zone invalid, and its centre is null.
        KothZone split = new KothZone(new Location(world, 1, 2, 3), new Location(Bukkit.getWorld("world_nether"), 4, 5, 6));
        assertFalse(split.valid());
        assertNull(split.center());
    }

    @Test
    void locationTextRoundTripsAndBadTextGivesNull(@TempDir Path dir) {
        new StandInServer(dir.toFile(), line -> { });
        // The text format is world,x,y,z. Serializing gives back the same text, with no trailing
        // ".0" on -3.
        Location parsed = LocationUtil.parse("world_nether,1.5,2.25,-3");
        assertEquals(Bukkit.getWorld("world_nether"), parsed.getWorld());
        assertEquals("world_nether,1.5,2.25,-3", LocationUtil.serialize(parsed));
        // Blank text, missing coordinates and a non-number all give null.
        assertNull(LocationUtil.parse(" "));
        assertNull(LocationUtil.parse("world,1,2"));
        assertNull(LocationUtil.parse("world,a,2,3"));
    }
}
