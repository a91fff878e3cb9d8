/*
 * Drives the admin command through console lines, as the op Steve and as Bob without permission.
 * The test covers wand corner selection; create with its name, mode and duplicate checks; list,
 * info, teleport, tab completion, permission refusals and delete. Each assertion compares the
 * exact lines a run printed, so the message texts are part of what is tested.
 */
package me.norrerio.foKoTH.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminCommandTest {

    @Test
    void wandSelectionAndKothAdministration(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.run("join Steve op");
            // Create fails until both wand corners are set, and the message points the player to
            // the wand command.
            assertEquals(List.of("[Steve] FoKoTH » Select both corners with the wand first (/fokothadmin wand)."), s.run("as Steve /fokothadmin create arena CAPTURE"));
            assertEquals(List.of("[Steve] FoKoTH » Left click sets corner 1, right click sets corner 2."), s.run("as Steve /fokothadmin wand"));
            assertEquals(List.of("[Steve] FoKoTH » Corner 1 set to 10, 64, 10 (world)."), s.run("use Steve 0 left 10 64 10"));
            assertEquals(List.of("[Steve] FoKoTH » Corner 2 set to 14, 68, 14 (world)."), s.run("use Steve 0 right 14 68 14"));
            // After this show and 19 more ticks, the next show must list one outline of 72 END_ROD
            // particles, as the assertion message says: one outline a second.
            s.run("show Steve", "tick 19");
            assertTrue(s.run("show Steve").contains("[show] particles: 72 END_ROD"), "one outline a second");

            assertEquals(List.of("[Steve] FoKoTH » Created KoTH arena."), s.run("as Steve /fokothadmin create arena CAPTURE"));
            String file = s.read("koths/arena.yml");
            assertTrue(file.contains("location1: world,10,64,10") && file.contains("location2: world,14,68,14") && file.contains("mode: CAPTURE"), file);
            // "my-arena!" has a character outside letters, digits, - and _, so create answers with
            // its usage line and writes no file.
            assertEquals(List.of("[Steve] FoKoTH » Usage: /fokothadmin create <name> <CAPTURE/SCORE>"), s.run("as Steve /fokothadmin create my-arena! CAPTURE"));
            assertEquals(List.of("[Steve] FoKoTH » The mode must be CAPTURE or SCORE."), s.run("as Steve /fokothadmin create hill KING"));
            // "Arena" collides with arena because ids are trimmed and lowercased before lookup.
            assertEquals(List.of("[Steve] FoKoTH » arena already exists."), s.run("as Steve /fokothadmin create Arena SCORE"));

            assertEquals(List.of("[console] FoKoTH » KoTHs: arena"), s.run("fokothadmin list"));
            assertEquals(List.of("[console] FoKoTH » KoTH info", "[console] Name: arena", "[console] Mode: CAPTURE", "[console] Active: false", "[console] Next start: ∞"), s.run("fokothadmin info arena"));
            // The target 12.5 66.5 12.5 is the middle of blocks 10 to 14 (10.0 to 15.0) and 64 to
            // 68 (64.0 to 69.0).
            assertEquals(List.of("[server] Steve teleported to world 12.5 66.5 12.5", "[Steve] FoKoTH » Teleported to arena."), s.run("as Steve /fokothadmin tp arena"));
            // Info, tp and delete each give the same message for a KoTH that does not exist.
            for (String command : List.of("info", "tp", "delete")) {
                assertEquals(List.of("[Steve] FoKoTH » Unknown or unusable KoTH: ghost"), s.run("as Steve /fokothadmin " + command + " ghost"));
            }

            // Only the subcommands that start with "st" are offered.
            assertEquals(List.of("[tab] start, stop, stopall"), s.run("tab Steve fokothadmin st"));
            assertEquals(List.of("[tab] arena"), s.run("tab Steve fokothadmin info "));
            // Mode completion ignores case, so "s" completes to SCORE.
            assertEquals(List.of("[tab] SCORE"), s.run("tab Steve fokothadmin create hill s"));

            s.run("join Bob");
            assertEquals(List.of("[Bob] FoKoTH » You do not have permission to do that."), s.run("as Bob /fokothadmin list"));
            // A player without permission gets no completions at all.
            assertEquals(List.of("[tab] (none)"), s.run("tab Bob fokothadmin "));
            // Bob is given the plugin's own wand item, so the refusal below comes from the
            // permission check on wand use and not from holding a plain item.
            Bukkit.getPlayerExact("Bob").getInventory().addItem(s.plugin().kothManager().wand());
            assertEquals(List.of("[Bob] FoKoTH » You do not have permission to do that."), s.run("use Bob 0 left 1 2 3"));

            // Delete also removes the KoTH's file, and list then falls back to its empty message.
            assertEquals(List.of("[console] FoKoTH » Deleted KoTH arena."), s.run("fokothadmin delete arena"));
            assertFalse(Files.exists(s.data.resolve("koths/arena.yml")));
            assertEquals(List.of("[console] FoKoTH » No KoTHs have been created yet."), s.run("fokothadmin list"));
        }
    }
}
