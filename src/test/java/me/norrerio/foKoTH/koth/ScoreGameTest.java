/*
 * Plays SCORE KoTH games, where players earn points per second in the zone, and checks the ranking
 * shown and the rewards given at the end. A game ends at max time, or earlier when the target
 * score in capture-time-seconds is reached.
 */
package me.norrerio.foKoTH.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScoreGameTest {

    @Test
    void pointsPerSecondAndPlacementRewardsAtMaxTime(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("hill", "SCORE");
            // The rewards list gains a rule with a non-numeric place, a TOP:2 entry with no
            // command, and a bare "say first %player%" command.
            s.edit("hill", "max-time-seconds: 1200", "max-time-seconds: 8",
                    "- TOP:3:give %player% diamond 1", "- TOP:3:give %player% diamond 1\n- TOP:x:say bad\n- TOP:2\n- say first %player%");
            // Alex holds the zone for 39 ticks, then Steve for 80, so Steve leads with 4 points
            // and Alex is second.
            s.run("join Alex", "fokothadmin start hill", "move Alex 12 65 12", "tick 39", "move Steve 12 65 12", "move Alex 0 64 0", "tick 80");
            List<String> shown = s.run("show Steve");
            assertTrue(shown.containsAll(List.of("[show] sidebar: Top Scores", "[show] sidebar: 1. Steve - 4", "[show] sidebar: Your Score")), String.join("\n", shown));
            // A rank with no player gives "-".
            assertEquals(List.of("[papi] Steve Alex -"), s.run("papi Steve %fokoth_hill_score_1_player% %fokoth_hill_score_2_player% %fokoth_hill_score_3_player%"));

            // The winner has left the zone when max time ends the game, and is still named.
            List<String> end = s.run("move Steve 0 64 0", "tick 100");
            // First and second place get their TOP rewards and the bare command goes to the
            // winner. Nothing is given for third place, which nobody holds.
            assertTrue(end.containsAll(List.of("[server] dispatched: give Steve diamond 3", "[server] dispatched: give Alex diamond 2",
                    "[server] dispatched: say first Steve", "[Alex] FoKoTH » hill was captured by Steve!")), String.join("\n", end));
            // The rule with place x is never dispatched.
            assertFalse(String.join("\n", end).contains("bad"));
            assertFalse(String.join("\n", end).contains("diamond 1"), "no third place");
        }
    }

    @Test
    void reachingTheTargetScoreWinsBeforeMaxTime(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("hill", "SCORE");
            // A capture-time-seconds of 3 makes 3 points the target, so Steve alone wins well
            // within 80 ticks.
            s.edit("hill", "capture-time-seconds: -1", "capture-time-seconds: 3");
            List<String> out = s.run("fokothadmin start hill", "move Steve 12 65 12", "tick 80");
            assertTrue(out.containsAll(List.of("[server] dispatched: give Steve diamond 3", "[Steve] FoKoTH » hill was captured by Steve!")), String.join("\n", out));
            // A game won on score has already stopped.
            assertEquals(List.of("[console] FoKoTH » KoTH hill is not running."), s.run("fokothadmin stop hill"));
        }
    }
}
