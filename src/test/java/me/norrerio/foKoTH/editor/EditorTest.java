/*
 * Drives the inventory editors by slot clicks and dialog answers. The first test adds a KoTH and
 * edits its name, capture time, minimum players, starter item and world, toggles features, and
 * builds a schedule with cron and KoTH-list checks. Other tests cover paging through 46 KoTHs,
 * reward command lists and refusing a player without permission. Assertions read the printed lines
 * and the saved YAML, so the slot numbers depend on the editor layout.
 */
package me.norrerio.foKoTH.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest {

    /**
     * Unlike ReloadTest's has, a part only needs to be contained in some printed line.
     */
    static void has(List<String> out, String... parts) {
        for (String part : parts) assertTrue(out.stream().anyMatch(line -> line.contains(part)), part + " not in " + out);
    }

    static Object get(TestServer s, String file, String path) {
        return YamlConfiguration.loadConfiguration(s.data.resolve(file).toFile()).get(path);
    }

    @Test
    void adminEditsKothSettingsAndSchedules(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            String arena = "koths/arena.yml";
            // From the main menu, slot 11 and then 47 prompt for a name, and the dialog answer
            // creates arena.
            has(s.run("join Steve op", "as Steve /fokothadmin editor", "click Steve 11", "click Steve 47", "dialog Steve submit arena"), "» Added arena.");
            // The display name keeps its &c code in the file but shows as plain Red; "2m" is saved
            // as 120 seconds; -4 for minimum players is saved as 0.
            has(s.run("click Steve 12", "dialog Steve submit &cRed", "click Steve 13", "dialog Steve submit 2m", "click Steve 15", "dialog Steve submit -4", "show Steve"),
                    "» Saved display name.", "\"Display name\" lore: Current: Red |", "\"Capture time\" lore: Current: 2m |", "players\" lore: Current: 0 |");
            assertEquals(List.of("&cRed", 120, 0), List.of(get(s, arena, "display-name"), get(s, arena, "settings.capture-time-seconds"), get(s, arena, "minimum-players")));
            // An answer that is not a number is refused and names the allowed range.
            has(s.run("click Steve 15", "dialog Steve submit many"), "» That is not a valid number. Use 0 or higher.");
            // The first click on slot 16 saves the wand's material, DIAMOND_AXE, as the starter
            // item; the second, with an empty cursor, only prints the hint and leaves the saved
            // item as it is.
            has(s.run("as Steve /fokothadmin wand", "click Steve 16 left 0", "click Steve 16", "show Steve"),
                    "» Saved starter item.", "» Hold an item on your cursor", "\"Starter item\" lore: Current: DIAMOND_AXE |");
            assertEquals("DIAMOND_AXE", get(s, arena, "starter.material"));
            // Moving the zone rewrites location1 with the new world name, written without
            // fractions.
            has(s.run("click Steve 30", "click Steve 1"), "» Moved the zone to world world_nether.");
            assertEquals("world_nether,0,64,0", get(s, arena, "zone.location1"));

            // The bossbars switch writes features.bossbars in config.yml, not the KoTH file.
            has(s.run("click Steve 49", "click Steve 49", "click Steve 15", "click Steve 13", "show Steve"), "» Saved bossbars.", "\"Bossbars\" lore: State: Disabled");
            assertEquals(false, get(s, "config.yml", "features.bossbars"));
            // With the holograms entry removed from guis/editor.yml and a reload, slot 14 must
            // still save holograms, so the missing entry falls back to slot 14.
            s.write("guis/editor.yml", s.read("guis/editor.yml").replace("    holograms:\n      slot: 14\n", ""));
            has(s.run("fokothadmin reload", "click Steve 14"), "» Saved holograms.");

            // Adding a schedule opens its edit menu at once.
            has(s.run("as Steve /fokothadmin schedules", "click Steve 47", "dialog Steve submit daily"), "» Added daily.", "opened ᴇᴅɪᴛ ꜱᴄʜᴇᴅᴜʟᴇ");
            // "Daily" collides with daily because ids are lowercased.
            has(s.run("click Steve 40", "click Steve 47", "dialog Steve submit Daily"), "» daily already exists.");
            // Minute 61 is refused, so the cron the new schedule was created with, 0 18 * * *,
            // stays in schedules.yml.
            has(s.run("click Steve 0", "click Steve 13", "dialog Steve submit 61 * * * *"), "» Invalid cron: Out of range 0-59 in the minute field: 61");
            assertEquals("0 18 * * *", get(s, "schedules.yml", "daily.cron"));
            has(s.run("click Steve 13", "dialog Steve submit 30 6 * * 1", "click Steve 22", "dialog Steve submit arena", "show Steve"),
                    "» Saved cron.", "» Saved scheduled KOTHs.", "Cron\" lore: Current: 30 6 * * 1 |", "KoTHs\" lore: Current: arena |");
            // One unknown name rejects the whole answer, so daily.koths stays [arena].
            has(s.run("click Steve 22", "dialog Steve submit arena, nope"), "» Unknown or unusable KoTH: nope");
            assertEquals(List.of("arena"), get(s, "schedules.yml", "daily.koths"));
            // The answer "clear" empties the list to [] instead of removing the key.
            s.run("click Steve 22", "dialog Steve submit clear");
            assertEquals(List.of(), get(s, "schedules.yml", "daily.koths"));

            // Slot 32 opens a confirm screen; slot 15 there returns to the KoTH editor, and slot
            // 11 deletes the KoTH, removes its file and goes back to the list.
            has(s.run("as Steve /fokothadmin editor arena", "click Steve 32", "click Steve 15"), "opened ᴄᴏɴꜰɪʀᴍ", "opened ᴇᴅɪᴛ ᴋᴏᴛʜ");
            has(s.run("click Steve 32", "click Steve 11"), "» Deleted arena.", "opened ᴋᴏᴛʜꜱ");
            assertFalse(Files.exists(s.data.resolve(arena)));
        }
    }

    @Test
    void browserPagesBy45AndClampsAStalePage(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Empty files k01 to k46 make 46 KoTHs, one more than the 45 that fit on a page.
            for (int i = 1; i <= 46; i++) s.write(String.format("koths/k%02d.yml", i), "");
            s.start();
            List<String> first = s.run("join Steve op", "as Steve /fokothadmin editor", "click Steve 11", "show Steve");
            // Page one fills slots 0 to 44 with k01 to k45 and puts the next arrow at 53, with no
            // previous arrow at 45.
            has(first, "open 44: BEACON x1 \"k45\"", "open 53: ARROW x1 \"Next page »\"");
            assertFalse(first.toString().contains("45: ARROW"));
            List<String> second = s.run("click Steve 53", "show Steve");
            // Page two holds only k46 at slot 0, with the previous arrow at 45 and no next arrow.
            has(second, "open 0: BEACON x1 \"k46\"", "open 45: ARROW x1 \"« Previous page\"");
            assertFalse(second.toString().contains("1: BEACON") || second.toString().contains("53: ARROW"));
            has(s.run("click Steve 45", "show Steve"), "open 0: BEACON x1 \"k01\"");
            // Deleting k46 while page two is open leaves a page that no longer exists; a click on
            // slot 0 is clamped to page one and opens k01.
            has(s.run("click Steve 53", "fokothadmin delete k46", "click Steve 0", "show Steve"), "\"Display name\" lore: Current: k01 |");
        }
    }

    @Test
    void rewardCommandsScheduleKothListsAndPermission(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            s.koth("hill", "CAPTURE");
            // Slot 20 opens the reward commands, and slot 47 adds "say a" and then "say b".
            s.run("as Steve /fokothadmin editor arena", "click Steve 20", "click Steve 47", "dialog Steve submit say a", "click Steve 47", "dialog Steve submit say b");
            // A left click on entry 0 replaces it with "say first"; a right click on entry 1
            // deletes it, reported as #2 because numbering starts at one.
            has(s.run("click Steve 0 left", "dialog Steve submit say first", "click Steve 1 right"), "» Saved reward command.", "» Deleted reward command #2.");
            String single = "[Steve] FoKoTH » Enter one command only, without ; or line breaks.";
            // A ; is refused both between commands and at the end, and a blank answer is refused
            // too; the filter keeps only the plugin's messages to Steve.
            assertEquals(List.of(single, single, "[Steve] FoKoTH » Enter a command."), s.run("click Steve 47", "dialog Steve submit say x; op Bob", "click Steve 0", "dialog Steve submit say y;", "click Steve 47", "dialog Steve submit ")
                    .stream().filter(line -> line.startsWith("[Steve] FoKoTH")).toList());
            assertEquals(List.of("say first", "say b"), get(s, "koths/arena.yml", "reward-commands"));

            // Schedule KoTH lists accept both , and ; as separators, and a repeated name is saved
            // once, in first-seen order.
            s.run("as Steve /fokothadmin schedules", "click Steve 47", "dialog Steve submit daily", "click Steve 22", "dialog Steve submit arena, arena; hill");
            assertEquals(List.of("arena", "hill"), get(s, "schedules.yml", "daily.koths"));

            assertEquals(List.of("[server] Bob joined", "[Bob] FoKoTH » You do not have permission to do that."), s.run("join Bob", "as Bob /fokothadmin editor"));
            // Opening the editor for Bob directly gets around the command's check, so the click
            // itself must refuse him and close the inventory.
            s.plugin().editorManager().openMain(Bukkit.getPlayerExact("Bob"));
            assertEquals(List.of("[Bob] FoKoTH » You do not have permission to do that."), s.run("click Bob 11"));
            assertFalse(s.run("show Bob").stream().anyMatch(line -> line.startsWith("[show] open")), "the editor closes");
        }
    }
}
