/*
 * Reads config.yml into typed settings and loads KOTH definitions from one YAML file per id in the
 * koths folder and schedules from schedules.yml, each keyed by lowercased id. Each reload first
 * tries to move the legacy koths and schedules sections out of config.yml into those files. If any
 * entry can't be moved, config.yml keeps its section, and its entries fill in ids the files lack.
 * Each write method saves its file and then calls reload, so after a successful write the cached
 * maps and settings match disk. The constructor runs reload, so the getters are filled as soon as
 * the service exists.
 */
package me.norrerio.foKoTH.config;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.norrerio.foKoTH.koth.KothMode;
import me.norrerio.foKoTH.koth.KothZone;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.schedule.KothSchedule;
import me.norrerio.foKoTH.util.LocationUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigService {

    private final JavaPlugin plugin;
    private final MessageService messages;
    private FeatureSettings features;
    private DiscordWebhookSettings discordWebhook;
    private StorageSettings storage;
    private String teamHook;
    private int timerFormat;
    private int captureBroadcastEverySeconds;
    /**
     * These start as empty maps rather than null. Reload replaces each one with a whole new map
     * instead of editing it, so a caller holding an earlier map keeps that snapshot.
     */
    private Map<String, KothConfig> koths = Map.of();
    private Map<String, KothSchedule> schedules = Map.of();

    public ConfigService(JavaPlugin plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
        // Loading here means features, storage and the other settings are set before any getter
        // can run.
        reload();
    }

    public void reload() {
        // This is the plugin's in-memory config.yml, which this method does not re-read from disk,
        // while the koth and schedule files are read fresh on every call.
        FileConfiguration c = plugin.getConfig();
        features = new FeatureSettings(
                c.getBoolean("features.schedules", true),
                c.getBoolean("features.starter-items", true),
                c.getBoolean("features.scoreboards", true),
                c.getBoolean("features.bossbars", true),
                c.getBoolean("features.holograms", true),
                c.getBoolean("features.webhooks", true),
                c.getBoolean("features.placeholderapi", true),
                c.getBoolean("features.team-hooks", true)
        );
        // configured is true if the section or any of its three known keys is present, and is
        // separate from enabled, which defaults to false; any notify flag left out defaults to
        // true.
        discordWebhook = new DiscordWebhookSettings(
                c.isSet("discord-webhook")
                        || c.isSet("discord-webhook.enabled")
                        || c.isSet("discord-webhook.url")
                        || c.isSet("discord-webhook.notify"),
                c.getBoolean("discord-webhook.enabled", false),
                c.getString("discord-webhook.url", ""),
                Map.of(
                        "start", c.getBoolean("discord-webhook.notify.start", true),
                        "stop", c.getBoolean("discord-webhook.notify.stop", true),
                        "capture-start", c.getBoolean("discord-webhook.notify.capture-start", true),
                        "capture-end", c.getBoolean("discord-webhook.notify.capture-end", true),
                        "captured", c.getBoolean("discord-webhook.notify.captured", true)
                )
        );
        // The type is lowercased, so "SQLite" reads as "sqlite". Missing connection keys fall back
        // to localhost, port 3306, database fokoth and user root.
        storage = new StorageSettings(
                c.getString("storage.type", "sqlite").toLowerCase(Locale.ROOT),
                c.getString("storage.host", "localhost"),
                c.getInt("storage.port", 3306),
                c.getString("storage.database", "fokoth"),
                c.getString("storage.username", "root"),
                c.getString("storage.password", ""),
                c.getBoolean("storage.use-ssl", false)
        );
        teamHook = c.getString("hooks.team-plugin", "none");
        timerFormat = c.getInt("timer-format", 1);
        // Clamped to at least 1, so a configured 0 or -3 becomes 1 second.
        captureBroadcastEverySeconds = Math.max(1, c.getInt("capture-broadcast-every-seconds", 5));

        File kothFolder = kothFolder();
        // This is recorded before migration writes into the folder, so the bundled spawn.yml is
        // only added when the folder is created now and there was no legacy section to migrate.
        boolean createdKothFolder = !kothFolder.exists();
        if (createdKothFolder && !kothFolder.mkdirs()) {
            messages.warn("console.config-warning", "message", "Could not create koths folder.");
        }
        // This runs after the folder exists so moved koths can be written into it.
        MigrationResult kothMigration = migrateLegacyKoths(c);
        if (createdKothFolder && !kothMigration.hadLegacy()) {
            saveDefaultKothFile();
        }
        // Files win over legacy entries: the merge below only fills ids the folder lacks, and it
        // only runs when some legacy entry could not be moved.
        koths = loadKoths(kothFolder);
        if (kothMigration.failed()) {
            koths = mergeLegacyKoths(c.getConfigurationSection("koths"), koths);
        }

        MigrationResult scheduleMigration = migrateLegacySchedules(c);
        // Unlike the koths folder, the file is checked after migration, because migration may
        // itself have written schedules.yml.
        if (!scheduleFile().exists() && !scheduleMigration.hadLegacy()) {
            saveDefaultScheduleFile();
        }
        // This parses the file after migration, so schedules moved just now are included.
        schedules = loadSchedules(loadScheduleFile());
        if (scheduleMigration.failed()) {
            schedules = mergeLegacySchedules(c.getConfigurationSection("schedules"), schedules);
        }
    }

    /**
     * Builds the koth map from every file whose name ends in .yml in any case, in file-name order.
     * A null listing, as for a missing or unreadable folder, gives an empty map.
     */
    private Map<String, KothConfig> loadKoths(File folder) {
        Map<String, KothConfig> loaded = new LinkedHashMap<>();
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            return loaded;
        }
        for (File file : Arrays.stream(files)
                .sorted(Comparator.comparing(File::getName))
                .toList()) {
            // Strips the last four characters and lowercases the rest, so Arena.YML becomes id
            // "arena". If two names differ only in case, they share one id and the one that sorts
            // later replaces the earlier.
            String id = file.getName().substring(0, file.getName().length() - ".yml".length()).toLowerCase(Locale.ROOT);
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            loaded.put(id, new KothConfig(id, config));
        }
        return loaded;
    }

    /**
     * Moves each subsection of the legacy koths section into koths/<id>.yml; plain values directly
     * under koths are ignored. An id whose file already exists is logged and skipped, and a failed
     * save counts too. Either case marks the run failed, so config.yml keeps its whole section,
     * including entries that did move. hadLegacy is true whenever the section exists, even when it
     * is empty.
     */
    private MigrationResult migrateLegacyKoths(FileConfiguration c) {
        ConfigurationSection legacy = c.getConfigurationSection("koths");
        if (legacy == null) {
            return new MigrationResult(false, false);
        }

        boolean failed = false;
        for (String id : legacy.getKeys(false)) {
            ConfigurationSection section = legacy.getConfigurationSection(id);
            if (section == null) {
                continue;
            }
            File file = kothFile(id);
            if (file.exists()) {
                messages.warn("console.config-warning", "message", "Could not migrate KOTH " + id + " because koths/" + file.getName() + " already exists.");
                failed = true;
                continue;
            }
            YamlConfiguration target = new YamlConfiguration();
            copySection(section, target);
            if (!saveKothFile(id, target)) {
                failed = true;
            }
        }

        if (!failed) {
            // The section is cleared only when every entry moved. On failure it stays, so each
            // later reload retries it and reports the entries already moved as existing files.
            c.set("koths", null);
            plugin.saveConfig();
        }
        return new MigrationResult(true, failed);
    }

    /**
     * Legacy schedules are merged into the existing schedules.yml under lowercased ids, as they
     * load. Any id collision or a failed save marks the run failed, and config.yml keeps its
     * section. On a collision the short-circuit below writes nothing.
     */
    private MigrationResult migrateLegacySchedules(FileConfiguration c) {
        ConfigurationSection legacy = c.getConfigurationSection("schedules");
        if (legacy == null) {
            return new MigrationResult(false, false);
        }

        // Starting from the current schedules.yml contents keeps the existing schedules in the
        // rewritten file.
        YamlConfiguration target = loadScheduleFile();
        boolean failed = false;
        for (String id : legacy.getKeys(false)) {
            ConfigurationSection section = legacy.getConfigurationSection(id);
            if (section == null) {
                continue;
            }
            String key = id.toLowerCase(Locale.ROOT);
            if (target.isConfigurationSection(key)) {
                messages.warn("console.config-warning", "message", "Could not migrate schedule " + id + " because schedules.yml already contains it.");
                failed = true;
                continue;
            }
            // Each leaf is written under "<key>.", so a legacy Nightly section's cron value lands
            // at nightly.cron.
            copySection(section, target, key + ".");
        }

        failed = failed || !saveScheduleFile(target);
        if (!failed) {
            c.set("schedules", null);
            plugin.saveConfig();
        }

        return new MigrationResult(true, failed);
    }

    /**
     * Adds legacy koths whose lowercased id has no file, after the loaded entries. Such a
     * KothConfig wraps the config.yml section itself rather than a file.
     */
    private Map<String, KothConfig> mergeLegacyKoths(ConfigurationSection legacy, Map<String, KothConfig> loaded) {
        Map<String, KothConfig> merged = new LinkedHashMap<>(loaded);
        if (legacy == null) {
            return merged;
        }
        for (String id : legacy.getKeys(false)) {
            ConfigurationSection section = legacy.getConfigurationSection(id);
            if (section != null) {
                String key = id.toLowerCase(Locale.ROOT);
                merged.putIfAbsent(key, new KothConfig(key, section));
            }
        }
        return merged;
    }

    /**
     * Legacy schedules are parsed the same way as schedules.yml and only fill ids the file lacks.
     */
    private Map<String, KothSchedule> mergeLegacySchedules(ConfigurationSection legacy, Map<String, KothSchedule> loaded) {
        Map<String, KothSchedule> merged = new LinkedHashMap<>(loaded);
        loadSchedules(legacy).forEach(merged::putIfAbsent);
        return merged;
    }

    private void copySection(ConfigurationSection source, YamlConfiguration target) {
        copySection(source, target, "");
    }

    /**
     * Copies leaf values only. getValues(true) also lists every nested section as an entry, but
     * each section's leaves appear as their own entries with full dotted paths. For example,
     * settings.capture-time-seconds is written at prefix + "settings.capture-time-seconds".
     */
    private void copySection(ConfigurationSection source, YamlConfiguration target, String prefix) {
        for (Map.Entry<String, Object> entry : source.getValues(true).entrySet()) {
            if (!(entry.getValue() instanceof ConfigurationSection)) {
                target.set(prefix + entry.getKey(), entry.getValue());
            }
        }
    }

    private void saveDefaultKothFile() {
        // Returns quietly when the jar bundles no koths/spawn.yml; with replace set to false,
        // saveResource leaves an existing file as it is.
        if (plugin.getResource("koths/spawn.yml") == null) {
            return;
        }
        plugin.saveResource("koths/spawn.yml", false);
    }

    private void saveDefaultScheduleFile() {
        if (plugin.getResource("schedules.yml") == null) {
            return;
        }
        plugin.saveResource("schedules.yml", false);
    }

    private File kothFolder() {
        return new File(plugin.getDataFolder(), "koths");
    }

    /**
     * The id is lowercased here, so lookups and saves for "Arena" and "arena" both hit
     * koths/arena.yml.
     */
    private File kothFile(String id) {
        return new File(kothFolder(), id.toLowerCase(Locale.ROOT) + ".yml");
    }

    private File scheduleFile() {
        return new File(plugin.getDataFolder(), "schedules.yml");
    }

    /**
     * A missing file gives an empty config, so the setters can create a koth file from nothing.
     */
    private YamlConfiguration loadKothFile(String id) {
        File file = kothFile(id);
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    private YamlConfiguration loadScheduleFile() {
        File file = scheduleFile();
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /**
     * Creates the folder if it has gone since reload. It logs and returns false on any failure,
     * and callers then skip their reload.
     */
    private boolean saveKothFile(String id, YamlConfiguration config) {
        File folder = kothFolder();
        if (!folder.exists() && !folder.mkdirs()) {
            messages.warn("console.config-warning", "message", "Could not create koths folder.");
            return false;
        }
        try {
            config.save(kothFile(id));
            return true;
        } catch (IOException ex) {
            messages.warn("console.config-warning", "message", "Could not save KOTH " + id + ": " + ex.getMessage());
            return false;
        }
    }

    private boolean saveScheduleFile(YamlConfiguration config) {
        try {
            config.save(scheduleFile());
            return true;
        } catch (IOException ex) {
            messages.warn("console.config-warning", "message", "Could not save schedules.yml: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Handles paths of the form koths.<id>.<key> and writes <key> into koths/<id>.yml. For
     * example, "koths.Arena.enabled" gives id "arena" and key "enabled". "koths.arena", "koths..x"
     * and "koths.arena." return false because the id or key would be empty. It reloads only after
     * a successful save.
     */
    private boolean setKothValue(String path, Object value) {
        String remaining = path.substring("koths.".length());
        int split = remaining.indexOf('.');
        if (split <= 0 || split >= remaining.length() - 1) {
            return false;
        }
        String id = remaining.substring(0, split).toLowerCase(Locale.ROOT);
        String key = remaining.substring(split + 1);
        YamlConfiguration config = loadKothFile(id);
        config.set(key, value);
        if (!saveKothFile(id, config)) {
            return false;
        }
        reload();
        return true;
    }

    /**
     * Applies every path/value pair to one koth file and saves once, so several changes cost a
     * single reload. A null or blank id or an empty map returns false without touching disk.
     */
    public boolean setKothValues(String id, Map<String, Object> values) {
        if (id == null || id.isBlank() || values.isEmpty()) {
            return false;
        }
        String key = id.toLowerCase(Locale.ROOT);
        YamlConfiguration config = loadKothFile(key);
        values.forEach(config::set);
        if (!saveKothFile(key, config)) {
            return false;
        }
        reload();
        return true;
    }

    /**
     * Uses the same path rules as setKothValue, but the value lands at <id>.<key> inside the
     * shared schedules.yml, so schedules.Nightly.cron sets nightly.cron.
     */
    private boolean setScheduleValue(String path, Object value) {
        String remaining = path.substring("schedules.".length());
        int split = remaining.indexOf('.');
        if (split <= 0 || split >= remaining.length() - 1) {
            return false;
        }
        String id = remaining.substring(0, split).toLowerCase(Locale.ROOT);
        String key = remaining.substring(split + 1);
        YamlConfiguration config = loadScheduleFile();
        config.set(id + "." + key, value);
        if (!saveScheduleFile(config)) {
            return false;
        }
        reload();
        return true;
    }

    /**
     * Writes every pair under the lowercased id in schedules.yml with one save and one reload. A
     * null or blank id or an empty map returns false.
     */
    public boolean setScheduleValues(String id, Map<String, Object> values) {
        if (id == null || id.isBlank() || values.isEmpty()) {
            return false;
        }
        String key = id.toLowerCase(Locale.ROOT);
        YamlConfiguration config = loadScheduleFile();
        values.forEach((path, value) -> config.set(key + "." + path, value));
        if (!saveScheduleFile(config)) {
            return false;
        }
        reload();
        return true;
    }

    /**
     * Builds one KothSchedule per subsection, keyed and named by lowercased id. Defaults are
     * enabled, not random, cron "0 18 * * *" and the koths list read from the section. Ids that
     * differ only in case collapse into one entry, and the later key wins. A null root gives an
     * empty map.
     */
    private Map<String, KothSchedule> loadSchedules(ConfigurationSection root) {
        Map<String, KothSchedule> loaded = new LinkedHashMap<>();
        if (root == null) {
            return loaded;
        }
        for (String id : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(id);
            if (s != null) {
                loaded.put(id.toLowerCase(Locale.ROOT), new KothSchedule(
                        id.toLowerCase(Locale.ROOT),
                        s.getBoolean("enabled", true),
                        s.getBoolean("random", false),
                        s.getString("cron", "0 18 * * *"),
                        s.getStringList("koths")
                ));
            }
        }
        return loaded;
    }

    /**
     * Writes a fresh koths/<id>.yml full of defaults, replacing any file with that id. The file
     * name and key are lowercased, but the display name keeps the id as typed. CAPTURE gets a
     * 180-second capture time and a 7200-second max time; other modes get -1 and 1200. SCORE gets
     * three ranked TOP reward lines, while other modes get one give command. If the save fails,
     * nothing is reloaded.
     */
    public void createKoth(String id, KothMode mode, KothZone zone) {
        String key = id.toLowerCase(Locale.ROOT);
        YamlConfiguration config = new YamlConfiguration();
        config.set("enabled", true);
        config.set("display-name", "&#03fc88" + id);
        config.set("mode", mode.name());
        config.set("settings.capture-time-seconds", mode == KothMode.CAPTURE ? 180 : -1);
        config.set("settings.capture-end-reset-time", true);
        config.set("settings.max-time-seconds", mode == KothMode.CAPTURE ? 7200 : 1200);
        config.set("settings.end-reward-capturer", false);
        config.set("settings.team-mode", false);
        config.set("zone.location1", LocationUtil.serialize(zone.first()));
        config.set("zone.location2", LocationUtil.serialize(zone.second()));
        config.set("reward-commands", mode == KothMode.SCORE
                ? List.of("TOP:1:give %player% diamond 3", "TOP:2:give %player% diamond 2", "TOP:3:give %player% diamond 1")
                : List.of("give %player% diamond 1"));
        config.set("reward-items", List.of());
        config.set("broadcast-distance", 0);
        config.set("starter.enabled", true);
        config.set("starter.material", "BLAZE_POWDER");
        config.set("starter.glow", true);
        config.set("starter.name", "&#03fc88%displayName% Starter");
        config.set("starter.lore", List.of(" ", "&#ffffffLocation: &#03fc88%x%, %y%, %z%", "&#ffffffClick to start"));
        config.set("minimum-players", 0);
        config.set("hologram.enabled", true);
        config.set("hologram.location-offset.x", 0.0);
        config.set("hologram.location-offset.y", 3.0);
        config.set("hologram.location-offset.z", 0.0);
        config.set("hologram.line-height", 0.3);
        config.set("hologram.lines", List.of(
                "&#03fc88%displayName%",
                "&#3ecf8eCapturer: &#ffffff%capturer%",
                "&#3ecf8eTime Left: &#ffffff%timeLeft_formatted%"
        ));
        config.set("bossbar.enabled", true);
        config.set("bossbar.only-show-when-capturing", false);
        config.set("bossbar.view-distance", 64);
        config.set("bossbar.name", "&#03fc88%displayName% &#a7b8b0| &#ffffff%capturer% (%timeLeft_formatted%)");
        config.set("bossbar.color", "GREEN");
        config.set("bossbar.style", "SEGMENTED_20");
        config.set("scoreboard.enabled", true);
        config.set("scoreboard.only-show-when-capturing", false);
        config.set("scoreboard.view-distance", 64);
        config.set("scoreboard.title", "&#03fc88ꜰᴏᴋᴏᴛʜ");
        config.set("scoreboard.lines", defaultScoreboardLines(mode));
        config.set("actionbar.enabled", false);
        config.set("actionbar.view-distance", 64);
        config.set("actionbar.message", "&#03fc88%displayName% &#ffffff| &#3ecf8e%capturer% &#ffffffcapturing &#03fc88%timeLeft_formatted%");
        config.set("start-commands", List.of());
        config.set("end-commands", List.of());
        config.set("capture-start-commands", List.of());
        config.set("capture-end-commands", List.of());
        setDefaultWebhookPayloads(config);
        if (saveKothFile(key, config)) {
            reload();
        }
    }

    private void setDefaultWebhookPayloads(YamlConfiguration config) {
        setWebhookPayload(config, "start", true, "Get ready!", "#03fc88", "%name% - STARTED");
        setWebhookPayload(config, "stop", true, "", "#ff5d73", "%name% - STOPPED");
        setWebhookPayload(config, "capture-start", true, "", "#3ecf8e", "%name% - CAPTURE STARTED");
        setWebhookPayload(config, "capture-end", true, "", "#ff5d73", "%name% - CAPTURE STOPPED");
        setWebhookPayload(config, "captured", true, ":tada:", "#3ecf8e", "%name% - CAPTURED");
    }

    /**
     * The content key is left out when content is blank, so stop, capture-start and capture-end
     * get no content entry at all.
     */
    private void setWebhookPayload(YamlConfiguration config, String event, boolean enabled, String content, String color, String title) {
        config.set("webhook." + event + ".enabled", enabled);
        if (!content.isBlank()) {
            config.set("webhook." + event + ".content", content);
        }
        config.set("webhook." + event + ".color", color);
        config.set("webhook." + event + ".title.text", title);
    }

    /**
     * SCORE boards show the top three, the viewer's own score and the time until the end. Every
     * other mode shows the capturer and the capture time left.
     */
    private List<String> defaultScoreboardLines(KothMode mode) {
        if (mode == KothMode.SCORE) {
            return List.of(
                    " ",
                    "&#03fc88Top Scores",
                    "&#ffffff1. &#3ecf8e%score_1_player% &#ffffff- &#03fc88%score_1_points%",
                    "&#ffffff2. &#3ecf8e%score_2_player% &#ffffff- &#03fc88%score_2_points%",
                    "&#ffffff3. &#3ecf8e%score_3_player% &#ffffff- &#03fc88%score_3_points%",
                    " ",
                    "&#03fc88Your Score",
                    "&#ffffff%score%",
                    " ",
                    "&#3ecf8eEnds In",
                    "&#ffffff%maxTimeLeft_formatted%"
            );
        }
        return List.of(
                " ",
                "&#03fc88Capturer",
                "&#ffffff%capturer%",
                " ",
                "&#3ecf8eTime Left",
                "&#ffffff%timeLeft_formatted%",
                " ",
                "&#03fc88Stay in the zone"
        );
    }

    /**
     * Deletes the koth file and also clears a matching leftover entry in config.yml's legacy koths
     * section, so the merge in reload cannot bring the koth back. A failed file delete is only
     * logged, and reload runs either way.
     */
    public void deleteKoth(String id) {
        String key = id.toLowerCase(Locale.ROOT);
        File file = kothFile(key);
        if (file.exists() && !file.delete()) {
            messages.warn("console.config-warning", "message", "Could not delete KOTH " + key + ".");
        }
        ConfigurationSection legacy = plugin.getConfig().getConfigurationSection("koths");
        // The leftover entry may keep its mixed-case id, such as "Arena" for "arena".
        String legacyKey = legacy == null ? key : legacy.getKeys(false).stream().filter(key::equalsIgnoreCase).findFirst().orElse(key);
        if (plugin.getConfig().contains("koths." + legacyKey)) {
            plugin.getConfig().set("koths." + legacyKey, null);
            // Also drops the section once it is empty, so the next reload does not treat an empty
            // koths section as legacy data.
            if (plugin.getConfig().isConfigurationSection("koths") && plugin.getConfig().getConfigurationSection("koths").getKeys(false).isEmpty()) {
                plugin.getConfig().set("koths", null);
            }
            plugin.saveConfig();
        }
        reload();
    }

    /**
     * Routes koths.<id>.<key> and schedules.<id>.<key> paths to their own files and writes any
     * other path to config.yml. The routed setters' boolean result is not passed on.
     */
    public void set(String path, Object value) {
        if (path.startsWith("koths.")) {
            setKothValue(path, value);
            return;
        }
        if (path.startsWith("schedules.")) {
            setScheduleValue(path, value);
            return;
        }
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        reload();
    }

    public FeatureSettings features() {
        return features;
    }

    public DiscordWebhookSettings discordWebhook() {
        return discordWebhook;
    }

    public StorageSettings storage() {
        return storage;
    }

    public String teamHook() {
        return teamHook;
    }

    public int timerFormat() {
        return timerFormat;
    }

    public int captureBroadcastEverySeconds() {
        return captureBroadcastEverySeconds;
    }

    /**
     * A view of the current map's values in load order; after a reload it keeps showing the old
     * map.
     */
    public Collection<KothConfig> koths() {
        return koths.values();
    }

    /**
     * The lookup ignores case; a null or unknown id gives null.
     */
    public KothConfig koth(String id) {
        return id == null ? null : koths.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * Hands out the internal map itself, which reload replaces rather than edits.
     */
    public Map<String, KothSchedule> schedules() {
        return schedules;
    }

    public MessageService messages() {
        return messages;
    }

    /**
     * hadLegacy tells whether config.yml had the legacy section at all; failed tells whether
     * config.yml had to keep it.
     */
    private record MigrationResult(boolean hadLegacy, boolean failed) {
    }
}
