package me.norrerio.foKoTH.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times in seconds, as shown (config.yml's timer-format) and as typed by admins.
 */
public final class TimeUtil {

    /**
     * Shown for negative times: no limit, or never.
     */
    private static final String NONE = "\u221e";
    private static final Pattern PART = Pattern.compile("(\\d+)([dhms])");

    private TimeUtil() {
    }

    /**
     * Style 2 is a clock ("01:02:03", or "02:03" under an hour), style 3 is words ("1 hour, 2
     * minutes, 3 seconds"), any other style is short ("1h 2m 3s"). Zero units are left out of
     * styles 1 and 3.
     */
    public static String format(int seconds, int timerFormat) {
        if (seconds < 0) {
            return NONE;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        if (timerFormat == 2) {
            return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, rest) : String.format("%02d:%02d", minutes, rest);
        }
        boolean words = timerFormat == 3;
        List<String> parts = new ArrayList<>();
        if (hours > 0) parts.add(unit(hours, words ? "hour" : "h", words));
        if (minutes > 0) parts.add(unit(minutes, words ? "minute" : "m", words));
        if (rest > 0 || parts.isEmpty()) parts.add(unit(rest, words ? "second" : "s", words));
        return String.join(words ? ", " : " ", parts);
    }

    private static String unit(int value, String name, boolean words) {
        return words ? value + " " + name + (value == 1 ? "" : "s") : value + name;
    }

    /**
     * "300" is 300 seconds, "-1" stays -1 (no limit); otherwise a run of amounts with units d, h, m
     * or s, such as "10h" or "1h30m". Anything else, or a total past the int range, throws.
     */
    public static int parseSeconds(String input) {
        String text = input == null ? "" : input.replace(" ", "").toLowerCase(Locale.ROOT);
        if (text.matches("-?\\d+")) {
            return Integer.parseInt(text);
        }
        Matcher matcher = PART.matcher(text);
        long total = 0;
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            long amount = Long.parseLong(matcher.group(1));
            total += amount * switch (matcher.group(2)) {
                case "d" -> 86400;
                case "h" -> 3600;
                case "m" -> 60;
                default -> 1;
            };
            if (total > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Time too long: " + input);
            }
            end = matcher.end();
        }
        if (end == 0 || end != text.length()) {
            throw new IllegalArgumentException("Not a time: " + input);
        }
        return (int) total;
    }
}
