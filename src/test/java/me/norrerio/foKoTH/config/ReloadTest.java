/*
 * Checks that /fokothadmin reload reads messages.yml, config.yml and the KoTH files again, applies
 * them to a running KoTH, and stops a KoTH whose file is gone or whose zone no longer parses. It
 * also checks that KoTHs and schedules kept in older config.yml sections move to their own files
 * on start, unless a file for them already exists. The last test covers which paths under koths
 * the config service's set accepts.
 */
package me.norrerio.foKoTH.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReloadTest {

    /**
     * Each line must appear whole among the printed lines; EditorTest's has only needs a part of a
     * line.
     */
    static void has(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + " not in " + out);
    }

    static YamlConfiguration yml(TestServer s, String path) {
        return YamlConfiguration.loadConfiguration(s.data.resolve(path).toFile());
    }

    /**
     * ZONE is indented to sit under a KoTH id, so LEGACY puts alpha, with no mode, and beta, with
     * mode SCORE, under a koths section in config.yml.
     */
    static final String ZONE = "    zone:\n      location1: world,0,60,0\n      location2: world,5,65,5\n";
    static final String LEGACY = "koths:\n  alpha:\n" + ZONE + "  beta:\n    mode: SCORE\n" + ZONE;

    @Test
    void reloadAppliesEditedFilesToARunningKoth(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            s.run("fokothadmin start arena");
            s.write("messages.yml", s.read("messages.yml").replace("{text}KoTHs: ", "{text}Hills: "));
            // edit changes the display name and runs reload, so the info, list and bossbar lines
            // below must all show the new texts while arena is still active.
            s.edit("arena", "display-name: '&#03fc88arena'", "display-name: Big Arena");
            List<String> out = s.run("fokothadmin info arena", "fokothadmin list", "tick 20", "show Steve");
            has(out, "[console] Name: Big Arena", "[console] Active: true", "[console] FoKoTH » Hills: arena");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[show] bossbar: Big Arena | None")), out.toString());
            // Switching bossbars off in config and reloading must remove the bossbar but keep the
            // sidebar, and arena must stay active.
            out = s.config("bossbars: true", "bossbars: false").run("fokothadmin reload", "tick 20", "show Steve", "fokothadmin info arena");
            has(out, "[console] FoKoTH » FoKoTH reloaded.", "[show] sidebar: Stay in the zone", "[console] Active: true");
            assertFalse(out.toString().contains("[show] bossbar:"), out.toString());
        }
    }

    @Test
    void reloadStopsRunningKothsWhoseFileIsGoneOrZoneInvalid(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            s.koth("hill", "CAPTURE");
            s.run("fokothadmin start arena", "fokothadmin start hill");
            // arena loses its file, and hill's corner names a world the server does not have,
            // which LocationUtil.parse turns into null; reload must stop both, and the stop
            // messages reach Steve.
            Files.delete(s.data.resolve("koths/arena.yml"));
            s.write("koths/hill.yml", s.read("koths/hill.yml").replace("location1: world,10,64,10", "location1: nowhere,1,2,3"));
            has(s.run("fokothadmin reload", "fokothadmin info hill"), "[Steve] FoKoTH » arena was stopped.", "[Steve] FoKoTH » hill was stopped.", "[console] Active: false");
        }
    }

    @Test
    void legacySectionsMoveToTheirOwnFiles(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // The legacy sections are added before start so migration runs on enable; the schedule
            // id Daily is stored as daily.
            s.write("config.yml", s.read("config.yml") + LEGACY + "schedules:\n  Daily:\n    cron: 30 6 * * 1\n    koths:\n    - alpha\n");
            s.start();
            // This write uses the lowercased id daily; the assertions below still find config.yml
            // without a schedules section, so the write did not put one back.
            s.plugin().configService().set("schedules.daily.enabled", false);
            assertEquals(List.of("[console] FoKoTH » KoTHs: alpha, beta"), s.run("fokothadmin list"));
            // One value read from each new file shows that the zone, the mode, the cron and the
            // KoTH list moved unchanged.
            assertEquals(List.of("world,5,65,5", "SCORE", "30 6 * * 1", List.of("alpha")), List.of(yml(s, "koths/alpha.yml").get("zone.location2"),
                    yml(s, "koths/beta.yml").get("mode"), yml(s, "schedules.yml").get("daily.cron"), yml(s, "schedules.yml").get("daily.koths")));
            assertNull(yml(s, "config.yml").get("koths"));
            assertNull(yml(s, "config.yml").get("schedules"));
        }
    }

    @Test
    void legacyKothWithAnExistingFileStaysInConfigAndBothLoad(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // beta already has its own file, so migration skips it with a warning and leaves its
            // section in config.yml.
            s.write("config.yml", s.read("config.yml") + LEGACY);
            s.write("koths/beta.yml", "mode: CAPTURE\n");
            s.start();
            assertTrue(s.all().contains("[FoKoTH] [WARN] Could not migrate KOTH beta because koths/beta.yml already exists."));
            // Both KoTHs load, and beta's mode comes from its file (CAPTURE), not from config.yml
            // (SCORE).
            has(s.run("fokothadmin list", "fokothadmin info beta"), "[console] FoKoTH » KoTHs: alpha, beta", "[console] Mode: CAPTURE");
            assertEquals("SCORE", yml(s, "config.yml").get("koths.beta.mode"));
            assertEquals("mode: CAPTURE\n", s.read("koths/beta.yml"));
        }
    }

    @Test
    void setNeedsAnIdAndAKeyUnderKoths(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            String arena = s.read("koths/arena.yml"), config = s.read("config.yml");
            // "koths.arena" has no key under the id and "koths..mode" has no id; neither may
            // change any file or add a KoTH file.
            for (String path : List.of("koths.arena", "koths..mode")) s.plugin().configService().set(path, "SCORE");
            assertEquals(List.of(arena, config, List.of("arena.yml")), List.of(s.read("koths/arena.yml"), s.read("config.yml"), List.of(s.data.resolve("koths").toFile().list())));
            // A mixed-case id still reaches arena.yml, because ids are lowercased, and only the
            // mode line changes.
            s.plugin().configService().set("koths.Arena.mode", "SCORE");
            assertEquals(arena.replace("mode: CAPTURE", "mode: SCORE"), s.read("koths/arena.yml"));
        }
    }
}
