/*
 * Checks that cron schedules from schedules.yml start KoTHs, and tests CronExpression parsing,
 * matching and next-run search on a fixed time. The server tests write the file, reload, and run
 * 600 ticks (30 seconds), so exactly one poll of an every-minute schedule happens.
 */
package me.norrerio.foKoTH.schedule;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Stream;

import me.norrerio.foKoTH.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScheduleTest {
    /**
     * Lists ghost, which no test creates, to show that unknown KoTHs are skipped.
     */
    static final String EVERY = "every:\n  cron: '* * * * *'\n  koths: [arena, hill, ghost]\n";

    /**
     * Starts the server with the capture KoTHs arena and hill and loads the given schedules before
     * returning it.
     */
    TestServer twoKoths(TestServer s, String schedules) throws Exception {
        s.start();
        s.koth("arena", "CAPTURE");
        s.koth("hill", "CAPTURE");
        // past the first poll (tick 40); "tick 600" then covers exactly the next one
        s.run("tick 40");
        s.write("schedules.yml", schedules);
        s.run("fokothadmin reload");
        return s;
    }

    @Test
    void scheduleStartsItsKothsAndSkipsUnknownOnes(@TempDir Path dir) throws Exception {
        try (TestServer s = twoKoths(new TestServer(dir), EVERY)) {
            // Only the two known KoTHs start, each announced to Steve and logged. ghost adds no
            // line.
            assertEquals(Stream.of("[Steve] FoKoTH » arena", "[FoKoTH] FoKoTH » arena", "[Steve] FoKoTH » hill", "[FoKoTH] FoKoTH » hill")
                    .map(line -> line + " has started at 12, 66, 12! Ends in 2h.").toList(), s.run("tick 600"));
            assertTrue(s.run("fokothadmin info hill").contains("[console] Active: true"));
        }
    }

    @Test
    void randomDisabledInvalidAndSwitchedOffSchedules(@TempDir Path dir) throws Exception {
        try (TestServer s = twoKoths(new TestServer(dir), "lucky:\n  random: true\n  cron: '* * * * *'\n  koths: [arena, hill]\n"
                + "off:\n  enabled: false\n  cron: '* * * * *'\n  koths: [arena, hill]\nbroken:\n  cron: '99 * * * *'\n  koths: [arena, hill]\n")) {
            List<String> out = s.run("tick 600");
            // The random schedule starts one of its two KoTHs, which gives two lines (player and
            // log); the disabled schedule starts none. So exactly one of arena and hill is
            // running.
            assertEquals(2, out.stream().filter(line -> line.contains("has started")).count());
            // A cron that does not parse is reported with its parse message.
            assertTrue(out.contains("[FoKoTH] [WARN] Invalid cron for schedule broken: Out of range 0-59 in the minute field: 99"));
            assertNotEquals(s.plugin().kothManager().isActive("arena"), s.plugin().kothManager().isActive("hill"));

            s.write("schedules.yml", "off:\n  enabled: false\n  cron: '* * * * *'\n  koths: [arena]\n");
            s.run("fokothadmin reload");
            // With only a disabled schedule there is no next start, shown as -1.
            assertEquals(List.of("[papi] -1"), s.run("papi Steve %fokoth_next%"));
            s.write("schedules.yml", "daily:\n  cron: '0 18 * * *'\n  koths: [arena]\n");
            s.run("fokothadmin reload");
            // The fifth info line shows the time left until the next daily start.
            assertTrue(s.run("fokothadmin info arena").get(4).matches("\\[console\\] Next start: [0-9hms ]+"));

            s.run("fokothadmin stopall");
            s.write("schedules.yml", EVERY);
            // With schedules off in the config, the restart and the first poll at tick 40 start
            // nothing, although EVERY matches every minute.
            s.config("schedules: true", "schedules: false").restart();
            s.run("tick 40");
            assertFalse(s.plugin().kothManager().isActive("arena") || s.plugin().kothManager().isActive("hill"));
        }
    }

    @Test
    void cronParsingRejectsBadFieldsWithReasons() {
        for (String[] bad : new String[][] {{"* * * *", "Cron needs 5 fields (minute hour day month weekday), got 4."},
                {"* * 5-1 * *", "Out of range 1-31 in the day-of-month field: 5-1"},
                {"* x * * *", "Not a number in the hour field: 'x'"}, {"*/0 * * * *", "Step must be 1 or more in the minute field: */0"}}) {
            // Each bad expression throws IllegalArgumentException, and the message names the
            // field.
            assertEquals(bad[1], assertThrows(IllegalArgumentException.class, () -> new CronExpression(bad[0])).getMessage());
        }
    }

    @Test
    void cronMatchesAndFindsNextMinute() {
        // The fixed time is a Sunday at 03:30:20.
        ZonedDateTime sunday = ZonedDateTime.parse("2024-01-07T03:30:20Z");
        // Minute 30 is a multiple of 15, and hour 3 lies in 1-5.
        assertTrue(new CronExpression("*/15 1-5 * * *").matches(sunday));
        // Sunday can be written as 7 as well as 0.
        assertTrue(new CronExpression("0,30 3 * * 7").matches(sunday));
        // 5/25 covers minutes 5, 30 and 55.
        assertTrue(new CronExpression("5/25 * * * 0").matches(sunday));
        // When day of month and weekday are both limited, either one matching is enough. Day 7
        // matches although Monday does not; with day 1, neither matches.
        assertFalse(new CronExpression("30 3 * * 1").matches(sunday));
        assertTrue(new CronExpression("30 3 7 * 1").matches(sunday));
        assertFalse(new CronExpression("30 3 1 * 1").matches(sunday));

        // The next full minute after 03:30:20 is 40 seconds away.
        assertEquals(40, new CronExpression("* * * * *").secondsUntilNext(sunday, 1));
        // The current minute is not counted, even at second 0, so the next 03:30 is a full day
        // away.
        assertEquals(86400, new CronExpression("30 3 * * *").secondsUntilNext(sunday.withSecond(0), 2000));
        // The second argument limits how many minutes ahead are searched. 06:00 is 150 minutes
        // past 03:30, so a limit of 150 finds it at 2h 29m 40s, and 149 gives -1.
        assertEquals(2 * 3600 + 29 * 60 + 40, new CronExpression("0 6 * * *").secondsUntilNext(sunday, 150));
        assertEquals(-1, new CronExpression("0 6 * * *").secondsUntilNext(sunday, 149));
    }
}
