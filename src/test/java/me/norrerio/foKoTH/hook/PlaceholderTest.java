/*
 * Checks what the plugin's %fokoth_...% placeholders expand to by running commands on a test
 * server and reading the reply of a "papi" command. Each test starts its own server in a temporary
 * folder and closes it through try-with-resources. running() prepares the common case of a capture
 * KoTH that Steve already holds. The later tests also check how the team-plugin setting changes
 * the capturer's name.
 */
package me.norrerio.foKoTH.hook;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;
import me.norrerio.foKoTH.util.TimeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {

    /**
     * Expands text for Steve and returns the first reply line with its "[papi] " prefix cut off,
     * so assertions compare only the expanded text.
     */
    String papi(TestServer s, String text) {
        return s.run("papi Steve " + text).get(0).substring("[papi] ".length());
    }

    /**
     * Starts the server and hands it back, so a server can be built, started and bound in one
     * try-with-resources header.
     */
    TestServer start(TestServer s) throws Exception {
        s.start();
        return s;
    }

    /**
     * The config pairs go to config() before start. The server then creates the CAPTURE KoTH
     * "arena", puts Steve on team Red and starts the game. Steve moves to 12 65 12 inside the
     * zone, and 60 ticks pass so that he is the capturer.
     */
    TestServer running(Path dir, String... config) throws Exception {
        TestServer s = start(new TestServer(dir).config(config));
        s.koth("arena", "CAPTURE");
        s.run("team Steve Red", "fokothadmin start arena", "move Steve 12 65 12", "tick 60");
        return s;
    }

    @Test
    void placeholdersForIdleAndRunningKoths(@TempDir Path dir) throws Exception {
        try (TestServer s = start(new TestServer(dir))) {
            s.koth("arena", "CAPTURE");
            s.write("schedules.yml", "daily:\n  cron: '0 18 * * *'\n  koths: [arena]\n");
            s.run("fokothadmin reload");
            // A split limit of 3 gives wins, then raw seconds, and keeps both formatted values
            // together in next[2].
            String[] next = papi(s, "%fokoth_player_wins% %fokoth_next% %fokoth_next_formatted% %fokoth_next_daily_formatted%").split(" ", 3);
            int seconds = Integer.parseInt(next[1]);
            // A daily 18:00 schedule is at most one day away, so the countdown lies in 1..86400. A
            // fresh player has 0 wins.
            assertTrue(next[0].equals("0") && seconds > 0 && seconds <= 86400);
            // Both formatted values may be taken one second after the raw count, so the pair
            // formatted from seconds - 1 is also accepted.
            assertTrue(List.of(TimeUtil.format(seconds, 1) + " " + TimeUtil.format(seconds, 1), TimeUtil.format(seconds - 1, 1) + " " + TimeUtil.format(seconds - 1, 1)).contains(next[2]), next[2]);

            String idle = "%fokoth_arena_active% %fokoth_arena_display_name% %fokoth_arena_time_formatted% %fokoth_ghost_active% %fokoth_arena_bogus%";
            // An idle arena reports false and its 3m capture time. An unknown KoTH (ghost) and an
            // unknown field (bogus) are left as typed.
            assertEquals("false &#03fc88arena 3m %fokoth_ghost_active% %fokoth_arena_bogus%", papi(s, idle));
            // After 39 ticks in the zone the 180 second timer reads 2m 58s. The score placeholder
            // of a capture game gives "-".
            s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 39");
            assertEquals("true Steve 2m 58s - %fokoth_arena_bogus%",
                    papi(s, "%fokoth_arena_active% %fokoth_arena_capturer% %fokoth_arena_timeLeft_formatted% %fokoth_arena_score_1_player% %fokoth_arena_bogus%"));

            // With placeholderapi off, a reload leaves placeholders unexpanded. Switching it back
            // on expands them again, and the arena is still running.
            s.config("placeholderapi: true", "placeholderapi: false");
            s.run("fokothadmin reload");
            assertEquals("%fokoth_arena_active%", papi(s, "%fokoth_arena_active%"));
            s.config("placeholderapi: false", "placeholderapi: true");
            s.run("fokothadmin reload");
            assertEquals("true", papi(s, "%fokoth_arena_active%"));
        }
    }

    @Test
    void bukkitTeamNamesCapturerAndSharesTeamScore(@TempDir Path dir) throws Exception {
        // With team-plugin set to bukkit, the capturer is named with "Red" in front, in both the
        // broadcast and the placeholder.
        try (TestServer s = running(dir, "team-plugin: \"none\"", "team-plugin: \"bukkit\"")) {
            assertTrue(s.all().contains("[Steve] FoKoTH » Red Steve started capturing arena!"));
            assertEquals("Red Steve", papi(s, "%fokoth_arena_capturer%"));

            s.run("fokothadmin stop arena");
            s.koth("hill", "SCORE");
            s.edit("hill", "team-mode: false", "team-mode: true");
            // In team mode, Steve's time in the zone and Alex's, both Red, go to one entry. First
            // place is Alex with 5 points, there is no second place, and the KoTH score is 5.
            s.run("join Alex", "team Alex Red", "fokothadmin start hill", "tick 59", "move Steve 0 64 0", "move Alex 12 65 12", "tick 39");
            assertEquals("Alex 5 - 5", papi(s, "%fokoth_hill_score_1_player% %fokoth_hill_score_1_points% %fokoth_hill_score_2_player% %fokoth_hill_score%"));
        }
    }

    @Test
    void teamHookNoneDisabledOrMissingPlugin(@TempDir Path dir) throws Exception {
        try (TestServer s = running(dir)) {
            assertEquals("Steve", papi(s, "%fokoth_arena_capturer%"));
            // The bukkit hook is chosen but switched off, so the name stays bare. Selecting
            // betterteams afterwards gives "Red Steve" again.
            s.config("team-plugin: \"none\"", "team-plugin: \"bukkit\"", "  bukkit: true", "  bukkit: false");
            s.run("fokothadmin reload");
            assertEquals("Steve", papi(s, "%fokoth_arena_capturer%"));
            s.config("team-plugin: \"bukkit\"", "team-plugin: \"betterteams\"");
            s.run("fokothadmin reload");
            assertEquals("Red Steve", papi(s, "%fokoth_arena_capturer%"));
        }
    }
}
