package me.norrerio.foKoTH.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.norrerio.foKoTH.util.LocationUtil;
import me.norrerio.foKoTH.util.TextUtil;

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
        KothZone zone = new KothZone(new Location(world, 14, 68, 10), new Location(world, 10, 64, 14));
        Location center = zone.center();
        assertEquals(12.5, center.getX());
        assertEquals(66.5, center.getY());
        assertEquals(12.5, center.getZ());
        center.add(0, 3, 0);
        assertNotSame(center, zone.center());
        assertEquals(66.5, zone.center().getY());

        console.run("join Steve");
        Player steve = Bukkit.getPlayerExact("Steve");
        for (String inside : new String[]{"10 64 14.9", "14.99 68.5 10", "12 66 12"}) {
            console.run("move Steve " + inside);
            assertTrue(zone.contains(steve), inside);
        }
        for (String outside : new String[]{"9.99 64 12", "15 66 12", "12 69 12", "12 63.9 12", "12 66 12 world_nether"}) {
            console.run("move Steve " + outside);
            assertFalse(zone.contains(steve), outside);
        }

        KothZone half = new KothZone(new Location(world, 1, 2, 3), null);
        KothZone split = new KothZone(new Location(world, 1, 2, 3), new Location(Bukkit.getWorld("world_nether"), 4, 5, 6));
        for (KothZone invalid : new KothZone[]{half, split}) {
            assertFalse(invalid.valid());
            assertNull(invalid.center());
            assertFalse(invalid.contains(steve));
        }
    }

    @Test
    void locationTextRoundTripsAndBadTextGivesNull(@TempDir Path dir) {
        new StandInServer(dir.toFile(), line -> { });
        World nether = Bukkit.getWorld("world_nether");
        assertEquals("world_nether,10,64,-20", LocationUtil.serialize(new Location(nether, 10, 64, -20)));
        assertEquals("world_nether,1.5,2.25,3", LocationUtil.serialize(new Location(nether, 1.5, 2.25, 3)));
        Location parsed = LocationUtil.parse("world_nether,1.5,2.25,-3");
        assertEquals(nether, parsed.getWorld());
        assertEquals(1.5, parsed.getX());
        assertEquals(2.25, parsed.getY());
        assertEquals(-3, parsed.getZ());
        assertEquals("1, 2, -3 (world_nether)", LocationUtil.shortString(parsed));
        for (String bad : new String[]{null, "", " ", "world,1,2", "world,1,2,3,4", "nowhere,1,2,3", "world,a,2,3"}) {
            assertNull(LocationUtil.parse(bad), bad);
        }
    }

    @Test
    void idsAreLettersNumbersDashesAndUnderscores() {
        for (String valid : new String[]{"arena", "Arena_2", "north-hill"}) assertTrue(TextUtil.validId(valid), valid);
        for (String invalid : new String[]{null, "", "my arena", "arena!", "hügel", "a.b"}) assertFalse(TextUtil.validId(invalid), invalid);
        assertEquals("north-hill", TextUtil.id(" North-Hill "));
    }
}
