/*
 * Plays capture KoTH games on the test server and checks broadcasts, rewards and the fired API
 * events. It also checks the sidebar, action bar, boss bar and text displays. The capture time is
 * cut to a few seconds so ticks can drive a whole game; at 20 ticks a second, "tick 20" is one
 * second. The other tests check how leaving the zone and reaching max time keep, reset or end a
 * capture.
 */
package me.norrerio.foKoTH.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.norrerio.foKoTH.TestServer;
import me.norrerio.foKoTH.api.event.FoKothEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureGameTest {

    /** Records the plugin's API events as "ClassName koth". */
    public static final class Events implements Listener {
        /**
         * Event descriptions in the order the server fires them. The test compares the whole list,
         * so order counts.
         */
        final List<String> seen = new ArrayList<>();

        @EventHandler
        public void on(FoKothEvent event) {
            // The simple class name keeps entries short, e.g. "FoKothStartEvent arena".
            seen.add(event.getClass().getSimpleName() + " " + event.getKothName());
        }
    }

    @Test
    void holdingTheZoneForTheCaptureTimeWins(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            Events events = new Events();
            // The listener is registered before the KoTH starts, so the start event is caught too.
            s.server.registerEvents(events, s.plugin());
            s.koth("arena", "CAPTURE");
            // The edits cut the capture time to 3 seconds, add an EMERALD item reward whose name
            // uses %displayName%, and switch the action bar on.
            s.edit("arena", "capture-time-seconds: 180", "capture-time-seconds: 3", "reward-items: []", "reward-items:\n- material: EMERALD\n  amount: 3\n  name: '&aPrize of %displayName%'",
                    "actionbar:\n  enabled: false", "actionbar:\n  enabled: true");
            s.run("join Alex");
            // Alex is online to receive broadcasts. The start message gives the zone location and
            // the 2h max time.
            assertTrue(s.run("fokothadmin start arena").containsAll(List.of("[Alex] FoKoTH » arena has started at 12, 66, 12! Ends in 2h.", "[console] FoKoTH » Started KoTH arena.")));
            assertTrue(s.run("move Steve 12 65 12", "tick 20").contains("[Alex] FoKoTH » Steve started capturing arena!"));
            List<String> shown = s.run("show Steve", "show world");
            // One second into a 3 second capture, 2s remain and the boss bar shows 33%. The two
            // text display lines float above the zone centre, at heights 69.5 and 68.9.
            assertTrue(shown.containsAll(List.of("[show] sidebar: Capturer", "[show] sidebar: Steve", "[show] actionbar: arena | Steve capturing 2s",
                    "[show] bossbar: arena | Steve (2s) [GREEN SEGMENTED_20 33%]", "[show] text display at world 12.5 69.5 12.5: arena",
                    "[show] text display at world 12.5 68.9 12.5: Time Left: 2s")), String.join("\n", shown));
            // Leaving the zone ends the capture with a broadcast.
            assertTrue(s.run("move Steve 0 64 0", "tick 20").contains("[Alex] FoKoTH » Steve lost control of arena."));
            // 80 ticks is four seconds, longer than the 3 second capture time, so this hold wins.
            List<String> end = s.run("move Steve 12 65 12", "tick 80");
            assertTrue(end.containsAll(List.of("[server] dispatched: give Steve diamond 1", "[Alex] FoKoTH » arena was captured by Steve!")), String.join("\n", end));
            // Leaving the zone fires a capture end event, and the stop event follows the captured
            // event.
            assertEquals(List.of("FoKothStartEvent arena", "FoKothCaptureStartEvent arena", "FoKothCaptureEndEvent arena", "FoKothCaptureStartEvent arena",
                    "FoKothCapturedEvent arena", "FoKothStopEvent arena"), events.seen);

            List<String> after = s.run("tick 60", "show Steve", "show world");
            // The item reward has %displayName% replaced by the KoTH's display name.
            assertTrue(after.contains("[show] inventory 1: EMERALD x3 \"Prize of arena\""), String.join("\n", after));
            // After the win, no sidebar, bar or text display is left for Steve or the world.
            assertTrue(after.stream().noneMatch(line -> line.matches("\\[show\\] (sidebar|bossbar|actionbar|text display).*")), String.join("\n", after));
            // Stopping an idle KoTH, starting an unknown one and starting a running one each only
            // give an error reply.
            assertEquals(List.of("[console] FoKoTH » KoTH arena is not running."), s.run("fokothadmin stop arena"));
            assertEquals(List.of("[console] FoKoTH » Unknown or unusable KoTH: ghost"), s.run("fokothadmin start ghost"));
            s.run("fokothadmin start arena");
            assertTrue(s.run("fokothadmin start arena").contains("[console] FoKoTH » KoTH arena is already running."));
            // Dying in the zone counts as losing control.
            assertTrue(s.run("tick 20", "die Steve").contains("[Alex] FoKoTH » Steve lost control of arena."));
            assertTrue(s.run("fokothadmin stopall").containsAll(List.of("[Alex] FoKoTH » arena was stopped.", "[console] FoKoTH » Stopped every running KoTH.")));
        }
    }

    /**
     * Runs the same game twice, first with capture-end-reset-time false and then true. Each edit
     * replaces the opposite value with the one under test.
     */
    @Test
    void progressIsKeptOrResetWhenTheZoneIsLeft(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            s.edit("arena", "capture-time-seconds: 180", "capture-time-seconds: 10");
            for (String reset : new String[]{"false", "true"}) {
                s.edit("arena", "capture-end-reset-time: " + !Boolean.parseBoolean(reset), "capture-end-reset-time: " + reset);
                s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 59", "move Steve 0 64 0", "tick 20");
                // Steve holds the zone for 59 ticks, about 3 of the 10 seconds, before leaving.
                // Kept progress leaves 7 seconds; a reset gives all 10 back.
                assertEquals(List.of("[papi] " + (reset.equals("false") ? 7 : 10)), s.run("papi Steve %fokoth_arena_timeLeft%"), "reset " + reset);
                s.run("fokothadmin stop arena");
            }
        }
    }

    @Test
    void maxTimeEndsTheGameWithOrWithoutTheHolder(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            s.edit("arena", "max-time-seconds: 7200", "max-time-seconds: 3");
            // With a max time of 3 seconds and nobody in the zone, 80 ticks end the game without a
            // winner.
            assertTrue(s.run("fokothadmin start arena", "tick 80").contains("[Steve] FoKoTH » arena ran out of time with no winner."));
            List<String> held = s.run("move Steve 12 65 12", "fokothadmin start arena", "tick 80");
            // Holding the zone when time runs out is not enough while end-reward-capturer is
            // false: no reward command is dispatched.
            assertTrue(held.contains("[Steve] FoKoTH » arena ran out of time with no winner.") && !String.join("\n", held).contains("dispatched"), String.join("\n", held));
            s.edit("arena", "end-reward-capturer: false", "end-reward-capturer: true");
            List<String> rewarded = s.run("fokothadmin start arena", "tick 80");
            // With end-reward-capturer true, the holder at max time is announced and rewarded as
            // the capturer, and the no-winner message is not sent.
            assertTrue(rewarded.containsAll(List.of("[server] dispatched: give Steve diamond 1", "[Steve] FoKoTH » arena was captured by Steve!")), String.join("\n", rewarded));
            assertFalse(String.join("\n", rewarded).contains("ran out of time"));
        }
    }
}
