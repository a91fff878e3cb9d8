package me.norrerio.foKoTH.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Rules for ids typed by admins: KoTH and schedule names.
 */
public final class TextUtil {

    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");

    private TextUtil() {
    }

    /**
     * Letters, numbers, - or _, at least one of them.
     */
    public static boolean validId(String input) {
        return input != null && ID.matcher(input).matches();
    }

    /**
     * The form an id is stored and looked up under: trimmed and lowercased with Locale.ROOT.
     */
    public static String id(String input) {
        return input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A typed prompt answer without the surrounding spaces; null gives "".
     */
    public static String normalizePrompt(String input) {
        return input == null ? "" : input.trim();
    }
}
