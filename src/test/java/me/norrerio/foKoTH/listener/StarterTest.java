/*
 * Checks starter items, which start a KoTH when right-clicked. The tests cover giving them with
 * givestarter, when a use starts the KoTH or is refused, and how item definitions are stored and
 * rebuilt. Inventories are compared through the "show" output lines for the BLAZE_POWDER starter.
 */
package me.norrerio.foKoTH.listener;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.TestServer;
import me.norrerio.foKoTH.config.ItemDefinition;
import org.bukkit.Material;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StarterTest {
    /**
     * Expected inventory text of one starter stack, where %d is the stack amount.
     */
    static final String ITEM = "BLAZE_POWDER x%d \"arena Starter\" (glowing) lore:   | Location: 12, 66, 12 | Click to start";

    /**
     * Returns a started server with the CAPTURE KoTH "arena"; the caller closes it.
     */
    TestServer arena(Path dir) throws Exception {
        TestServer s = new TestServer(dir).start();
        s.koth("arena", "CAPTURE");
        return s;
    }

    List<String> inventory(TestServer s, String player) {
        // Only starter lines are kept, so other inventory contents do not affect the comparison.
        return s.run("show " + player).stream().filter(line -> line.contains("BLAZE")).toList();
    }

    @Test
    void givenStarterStartsKothOnceAndIsUsedUp(@TempDir Path dir) throws Exception {
        try (TestServer s = arena(dir)) {
            assertEquals(List.of("[console] FoKoTH » Gave 100x arena starter to Steve."), s.run("fokothadmin givestarter arena Steve 100"));
            // 100 items fill one stack of 64 and one of 36.
            assertEquals(List.of("[show] inventory 1: " + ITEM.formatted(64), "[show] inventory 2: " + ITEM.formatted(36)), inventory(s, "Steve"));
            // The start is told to Steve and also logged.
            assertEquals(List.of("[Steve] FoKoTH » Steve started arena at 12, 66, 12!", "[FoKoTH] FoKoTH » Steve started arena at 12, 66, 12!"), s.run("use Steve 1 right"));
            // A use while the KoTH runs is refused. Only the successful use consumed an item: slot
            // 1 went from 64 to 63.
            assertEquals(List.of("[Steve] FoKoTH » KoTH arena is already running."), s.run("use Steve 1 right"));
            assertEquals(List.of("[show] inventory 1: " + ITEM.formatted(63), "[show] inventory 2: " + ITEM.formatted(36)), inventory(s, "Steve"));
        }
    }

    @Test
    void starterRefusedWhenBlockedOrLeftClicked(@TempDir Path dir) throws Exception {
        try (TestServer s = arena(dir)) {
            s.run("fokothadmin givestarter arena Steve");
            // Left-clicking does nothing and sends nothing.
            assertEquals(List.of(), s.run("use Steve 1 left"));
            s.edit("arena", "minimum-players: 0", "minimum-players: 3");
            // A minimum-players value of 3 is not met here, so the use is refused.
            assertEquals(List.of("[Steve] FoKoTH » At least 3 players must be online to start this KoTH."), s.run("use Steve 1 right"));
            s.edit("arena", "starter:\n  enabled: true", "starter:\n  enabled: false");
            // Switching starters off for this KoTH, or for the whole plugin, gives the same
            // refusal.
            assertEquals(List.of("[Steve] FoKoTH » Starter items are disabled for arena."), s.run("use Steve 1 right"));
            s.edit("arena", "starter:\n  enabled: false", "starter:\n  enabled: true");
            s.config("starter-items: true", "starter-items: false");
            s.run("fokothadmin reload");
            assertEquals(List.of("[Steve] FoKoTH » Starter items are disabled for arena."), s.run("use Steve 1 right"));
            // No refused use consumed the item or started the arena.
            assertEquals(List.of("[show] inventory 1: " + ITEM.formatted(1)), inventory(s, "Steve"));
            assertFalse(s.plugin().kothManager().isActive("arena"));
        }
    }

    @Test
    void giveStarterClampsAmountAndChecksArguments(@TempDir Path dir) throws Exception {
        try (TestServer s = arena(dir)) {
            s.run("join Alex");
            // An amount below 1 becomes 1, and one above 2304 (36 slots of 64) becomes 2304. A
            // non-number, an unknown player and an unknown KoTH are refused.
            Stream<String> commands = Stream.of("arena Alex -3", "arena Alex 5000", "arena Alex abc", "arena Bob 1", "nope Alex 1");
            assertEquals(Stream.of("Gave 1x arena starter to Alex.", "Gave 2304x arena starter to Alex.", "That is not a valid number. Use item amount.",
                    "Player not found: Bob", "Unknown or unusable KoTH: nope").map(reply -> "[console] FoKoTH » " + reply).toList(),
                    s.run(commands.map(args -> "fokothadmin givestarter " + args).toArray(String[]::new)));
            List<String> inventory = inventory(s, "Alex");
            assertEquals(36, inventory.size());
            // Alex received 1 plus 2304 starters. 36 full stacks fit, and the one left over is
            // dropped in the world at 0 64 0.
            assertTrue(inventory.stream().allMatch(line -> line.endsWith(ITEM.formatted(64))));
            assertEquals(List.of("[show] dropped item at world 0.0 64.0 0.0: " + ITEM.formatted(1)), s.run("show world").stream().filter(line -> line.contains("dropped")).toList());
        }
    }

    @Test
    void itemDefinitionRoundTripsAndFallsBackToItsMaterial(@TempDir Path dir) throws Exception {
        try (TestServer s = arena(dir)) {
            FoKoTH plugin = s.plugin();
            MemoryConfiguration config = new MemoryConfiguration();
            config.set("item", Map.of("material", "DIAMOND", "amount", 3, "name", "&aHi %name%", "lore", List.of("x %x%"), "glow", true));
            // build fills %name% and %x% from the given map.
            ItemStack item = ItemDefinition.from(config.getConfigurationSection("item"), Material.STONE).build(plugin, plugin.messages(), Map.of("name", "Bob", "x", "5"));
            // fromItem reads the built item back into a definition, and toMap stores that
            // definition in the config. from then rebuilds it, and the copy must match in meta and
            // amount.
            config.set("copy", ItemDefinition.fromItem(item).toMap());
            ItemStack copy = ItemDefinition.from(config.getConfigurationSection("copy"), Material.STONE).build(plugin, plugin.messages(), Map.of());
            assertTrue(copy.isSimilar(item) && copy.getAmount() == 3);

            config.set("item.material", "NOT_A_THING");
            // An unknown material name falls back to the default passed in, STONE.
            assertEquals(Material.STONE, ItemDefinition.from(config.getConfigurationSection("item"), Material.STONE).material());
        }
    }
}
