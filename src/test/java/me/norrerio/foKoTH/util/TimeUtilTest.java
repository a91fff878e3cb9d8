/*
 * Pins how TimeUtil formats a number of seconds in three styles, and how it parses durations with
 * units, rejecting null, bare numbers and values too large.
 */
package me.norrerio.foKoTH.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void formatsEachTimerStyle() {
        assertEquals("0s", TimeUtil.format(0, 1));
        // Style 2 gives 3723 s (1 h, 2 min, 3 s) as 01:02:03, but drops the hour field when it is
        // zero: 123 gives 02:03.
        assertEquals("01:02:03", TimeUtil.format(3723, 2));
        assertEquals("02:03", TimeUtil.format(123, 2));
        assertEquals("1 hour, 2 minutes, 3 seconds", TimeUtil.format(3723, 3));
    }

    @Test
    void parsesSecondsUnitsAndNoLimit() {
        assertEquals(-1, TimeUtil.parseSeconds("-1"));
        // Case and surrounding spaces are ignored: 1 h + 30 m is 3600 + 1800 = 5400.
        assertEquals(5400, TimeUtil.parseSeconds(" 1H 30m "));
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseSeconds(null));
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseSeconds("1h30"));
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseSeconds("99999999999h"));
    }
}
