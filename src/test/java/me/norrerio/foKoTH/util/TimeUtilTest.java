package me.norrerio.foKoTH.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void formatsEachTimerStyle() {
        assertEquals("1h 2m 3s", TimeUtil.format(3723, 1));
        assertEquals("2m", TimeUtil.format(120, 1));
        assertEquals("0s", TimeUtil.format(0, 1));
        assertEquals("01:02:03", TimeUtil.format(3723, 2));
        assertEquals("02:03", TimeUtil.format(123, 2));
        assertEquals("1 hour, 2 minutes, 3 seconds", TimeUtil.format(3723, 3));
        assertEquals("1 minute, 1 second", TimeUtil.format(61, 3));
        assertEquals("1h 2m 3s", TimeUtil.format(3723, 9));
        assertEquals("∞", TimeUtil.format(-1, 1));
        assertEquals("∞", TimeUtil.format(-5, 2));
    }

    @Test
    void parsesSecondsUnitsAndNoLimit() {
        assertEquals(300, TimeUtil.parseSeconds("300"));
        assertEquals(-1, TimeUtil.parseSeconds("-1"));
        assertEquals(36000, TimeUtil.parseSeconds("10h"));
        assertEquals(5400, TimeUtil.parseSeconds("1h30m"));
        assertEquals(3605, TimeUtil.parseSeconds(" 1H 5s "));
        assertEquals(172800, TimeUtil.parseSeconds("2d"));
        for (String bad : new String[]{null, "", "abc", "10x", "h", "1h30", "m5", "99999999999h"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseSeconds(bad), bad);
        }
    }
}
