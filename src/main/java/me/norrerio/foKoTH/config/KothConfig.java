/*
 * Turns one KoTH's configuration section into a settings object whose final fields are all read
 * once in the constructor, with a default for every missing key. Nested records hold the hologram,
 * boss bar, scoreboard and action bar options, and each has a static from method that returns a
 * disabled default when its subsection is absent. Enum-valued keys are matched case-insensitively
 * and fall back to a fixed constant when a name is not recognised. The raw section also stays
 * reachable.
 */
package me.norrerio.foKoTH.config;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.norrerio.foKoTH.koth.KothMode;
import me.norrerio.foKoTH.koth.KothZone;
import me.norrerio.foKoTH.util.LocationUtil;

import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.configuration.ConfigurationSection;

public final class KothConfig {
    /**
     * Used both when the actionbar section is missing and when that section has no message key;
     * the %...% tokens stay in the string to be filled later.
     */
    private static final String DEFAULT_ACTIONBAR_MESSAGE = "&#03fc88%displayName% &#ffffff| &#3ecf8e%capturer% &#ffffffcapturing &#03fc88%timeLeft_formatted%";

    private final String id;
    private final boolean enabled;
    private final String displayName;
    private final KothMode mode;
    /**
     * Seconds the zone must be held; it defaults to 180 and is also reported as the time-left
     * placeholder while the KoTH is idle.
     */
    private final int captureTimeSeconds;
    private final boolean captureEndResetTime;
    /**
     * Read from settings.max-time-seconds with a default of 7200 (two hours); it is also reported
     * by the max-time placeholders while the KoTH is idle.
     */
    private final int maxTimeSeconds;
    private final boolean endRewardCapturer;
    private final boolean teamMode;
    private final KothZone zone;
    private final List<String> rewardCommands;
    private final int broadcastDistance;
    private final ItemDefinition starterItem;
    private final boolean starterEnabled;
    private final int minimumPlayers;
    private final DisplaySettings hologram;
    private final BossbarSettings bossbar;
    private final ScoreboardSettings scoreboard;
    private final ActionbarSettings actionbar;
    private final List<String> startCommands;
    private final List<String> endCommands;
    private final List<String> captureStartCommands;
    private final List<String> captureEndCommands;
    /**
     * Message overrides keyed by the direct child keys of the broadcasts section; the map is empty
     * rather than null when that section is absent.
     */
    private final Map<String, String> broadcastOverrides;
    /**
     * Kept so callers can read keys this class does not parse; the scalar fields above are
     * snapshots, so later edits to the section do not change them.
     */
    private final ConfigurationSection section;

    /**
     * Nested keys use dotted paths resolved against this section, such as
     * settings.capture-time-seconds. With an empty section the result is an enabled CAPTURE KoTH
     * named after its id, with a 180 s capture and a 7200 s limit.
     */
    public KothConfig(String id, ConfigurationSection section) {
        this.id = id;
        this.section = section;
        this.enabled = section.getBoolean("enabled", true);
        this.displayName = section.getString("display-name", id);
        this.mode = parseMode(section.getString("mode", "CAPTURE"));
        this.captureTimeSeconds = section.getInt("settings.capture-time-seconds", 180);
        this.captureEndResetTime = section.getBoolean("settings.capture-end-reset-time", true);
        this.maxTimeSeconds = section.getInt("settings.max-time-seconds", 7200);
        this.endRewardCapturer = section.getBoolean("settings.end-reward-capturer", false);
        this.teamMode = section.getBoolean("settings.team-mode", false);
        // Both corners are parsed from strings by LocationUtil; the placeholder code treats the
        // resulting zone's center as possibly null.
        this.zone = new KothZone(LocationUtil.parse(section.getString("zone.location1")),
                LocationUtil.parse(section.getString("zone.location2")));
        this.rewardCommands = section.getStringList("reward-commands");
        this.broadcastDistance = section.getInt("broadcast-distance", 0);
        // starter.enabled is read here on its own, while ItemDefinition receives the whole starter
        // section with BLAZE_POWDER as its material argument.
        this.starterEnabled = section.getBoolean("starter.enabled", true);
        this.starterItem = ItemDefinition.from(section.getConfigurationSection("starter"), Material.BLAZE_POWDER);
        this.minimumPlayers = section.getInt("minimum-players", 0);
        this.hologram = DisplaySettings.from(section.getConfigurationSection("hologram"));
        this.bossbar = BossbarSettings.from(section.getConfigurationSection("bossbar"));
        this.scoreboard = ScoreboardSettings.from(section.getConfigurationSection("scoreboard"));
        this.actionbar = ActionbarSettings.from(section.getConfigurationSection("actionbar"));
        this.startCommands = section.getStringList("start-commands");
        this.endCommands = section.getStringList("end-commands");
        this.captureStartCommands = section.getStringList("capture-start-commands");
        this.captureEndCommands = section.getStringList("capture-end-commands");
        this.broadcastOverrides = new HashMap<>();
        ConfigurationSection broadcasts = section.getConfigurationSection("broadcasts");
        if (broadcasts != null) {
            // getKeys(false) takes only direct children, so keys nested below a broadcast key are
            // not flattened into the map.
            for (String key : broadcasts.getKeys(false)) {
                broadcastOverrides.put(key, broadcasts.getString(key, ""));
            }
        }
    }

    /**
     * Upper-cases with Locale.ROOT so that matching does not depend on the server locale. For
     * example, "capture" becomes CAPTURE, and any name that is not a constant falls back to
     * CAPTURE.
     */
    private KothMode parseMode(String value) {
        try {
            return KothMode.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return KothMode.CAPTURE;
        }
    }

    public String id() { return id; }
    public boolean enabled() { return enabled; }
    public String displayName() { return displayName; }
    public KothMode mode() { return mode; }
    public int captureTimeSeconds() { return captureTimeSeconds; }
    public boolean captureEndResetTime() { return captureEndResetTime; }
    public int maxTimeSeconds() { return maxTimeSeconds; }
    public boolean endRewardCapturer() { return endRewardCapturer; }
    public boolean teamMode() { return teamMode; }
    public KothZone zone() { return zone; }
    public List<String> rewardCommands() { return rewardCommands; }
    public int broadcastDistance() { return broadcastDistance; }
    public ItemDefinition starterItem() { return starterItem; }
    public boolean starterEnabled() { return starterEnabled; }
    public int minimumPlayers() { return minimumPlayers; }
    public DisplaySettings hologram() { return hologram; }
    public BossbarSettings bossbar() { return bossbar; }
    public ScoreboardSettings scoreboard() { return scoreboard; }
    public ActionbarSettings actionbar() { return actionbar; }
    public List<String> startCommands() { return startCommands; }
    public List<String> endCommands() { return endCommands; }
    public List<String> captureStartCommands() { return captureStartCommands; }
    public List<String> captureEndCommands() { return captureEndCommands; }
    public Map<String, String> broadcastOverrides() { return broadcastOverrides; }
    public ConfigurationSection section() { return section; }

    /**
     * Without a hologram section the hologram is disabled, with a y offset of 3.0 and a line
     * height of 0.3. When the section exists, enabled defaults to true.
     */
    public record DisplaySettings(boolean enabled, double offsetX, double offsetY, double offsetZ, double lineHeight, List<String> lines) {
        static DisplaySettings from(ConfigurationSection section) {
            if (section == null) return new DisplaySettings(false, 0, 3.0D, 0, 0.3D, List.of());
            return new DisplaySettings(section.getBoolean("enabled", true),
                    section.getDouble("location-offset.x", 0),
                    section.getDouble("location-offset.y", 3.0D),
                    section.getDouble("location-offset.z", 0),
                    section.getDouble("line-height", 0.3D),
                    section.getStringList("lines"));
        }
    }

    /**
     * A missing section gives a disabled bar with view distance 64, an empty name, GREEN and
     * SEGMENTED_20. When the section exists, enabled defaults to true.
     */
    public record BossbarSettings(boolean enabled, boolean onlyShowWhenCapturing, int viewDistance, String name, BarColor color, BarStyle style) {
        static BossbarSettings from(ConfigurationSection section) {
            if (section == null) return new BossbarSettings(false, false, 64, "", BarColor.GREEN, BarStyle.SEGMENTED_20);
            return new BossbarSettings(section.getBoolean("enabled", true),
                    section.getBoolean("only-show-when-capturing", false),
                    section.getInt("view-distance", 64),
                    section.getString("name", ""),
                    parseColor(section.getString("color", "GREEN")),
                    parseStyle(section.getString("style", "SEGMENTED_20")));
        }

        /**
         * Catching Exception covers a null input as well as an unknown name, and both give GREEN;
         * "red" is upper-cased and resolves to RED.
         */
        private static BarColor parseColor(String input) {
            try { return BarColor.valueOf(input.toUpperCase(Locale.ROOT)); } catch (Exception ignored) { return BarColor.GREEN; }
        }

        /**
         * Same rule as the colour: an unknown or null style gives SEGMENTED_20.
         */
        private static BarStyle parseStyle(String input) {
            try { return BarStyle.valueOf(input.toUpperCase(Locale.ROOT)); } catch (Exception ignored) { return BarStyle.SEGMENTED_20; }
        }
    }

    /**
     * Same defaulting pattern as the boss bar, and the title default is identical in both
     * branches.
     */
    public record ScoreboardSettings(boolean enabled, boolean onlyShowWhenCapturing, int viewDistance, String title, List<String> lines) {
        static ScoreboardSettings from(ConfigurationSection section) {
            if (section == null) return new ScoreboardSettings(false, false, 64, "&8\ua730\u1d0f\u1d0b\u1d0f\u1d1b\u029c", List.of());
            return new ScoreboardSettings(section.getBoolean("enabled", true),
                    section.getBoolean("only-show-when-capturing", false),
                    section.getInt("view-distance", 64),
                    section.getString("title", "&8\ua730\u1d0f\u1d0b\u1d0f\u1d1b\u029c"),
                    section.getStringList("lines"));
        }
    }

    /**
     * Unlike the other records, enabled defaults to false even when the actionbar section exists,
     * so the bar must be switched on explicitly.
     */
    public record ActionbarSettings(boolean enabled, int viewDistance, String message) {
        static ActionbarSettings from(ConfigurationSection section) {
            if (section == null) {
                return new ActionbarSettings(false, 64, DEFAULT_ACTIONBAR_MESSAGE);
            }
            return new ActionbarSettings(section.getBoolean("enabled", false),
                    section.getInt("view-distance", 64),
                    section.getString("message", DEFAULT_ACTIONBAR_MESSAGE));
        }
    }
}
