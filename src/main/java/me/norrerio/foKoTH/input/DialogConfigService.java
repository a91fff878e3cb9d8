/*
 * Turns an InputPrompt into the text and sizes of a native dialog, using one YAML file per known
 * dialog id in the plugin's dialogs folder. load copies each bundled default file into place when
 * it is missing, then parses every file into a map keyed by id. text looks up the prompt's
 * dialogId in that map and lays config values over the prompt's own values, clamping each size to
 * a fixed range. A prompt whose id has no loaded file gets its own texts and default sizes.
 */
package me.norrerio.foKoTH.input;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class DialogConfigService {
    /**
     * Only these ids are ever loaded; a prompt naming any other id goes to fallback.
     */
    private static final List<String> DIALOG_IDS = List.of("editor-text-input", "editor-number-input");

    private final JavaPlugin plugin;
    private final Map<String, FileConfiguration> configs = new HashMap<>();

    public DialogConfigService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        File folder = new File(plugin.getDataFolder(), "dialogs");
        if (!folder.exists()) folder.mkdirs();
        // Clearing first means a reload rebuilds the map from the files now on disk.
        configs.clear();
        for (String id : DIALOG_IDS) {
            String resourcePath = "dialogs/" + id + ".yml";
            File file = new File(plugin.getDataFolder(), resourcePath);
            if (!file.exists()) {
                // Copies the bundled default only when no file exists, so a server owner's edits
                // survive reloads.
                plugin.saveResource(resourcePath, false);
            }
            configs.put(id, YamlConfiguration.loadConfiguration(file));
        }
    }

    public void reload() {
        load();
    }

    /**
     * Each field tries a primary key, then an alternative key, then a default. For example,
     * initial-value falls back to placeholder and then to the prompt's current value. A max-length
     * of 1000 in config is clamped to 512, and a body-width of 100 becomes 150. A missing title
     * falls back to a template string rather than to the prompt's title.
     */
    public DialogText text(InputPrompt prompt) {
        FileConfiguration config = configs.get(prompt.dialogId());
        if (config == null) return fallback(prompt);
        return new DialogText(
                config.getString("title", "{theme}{setting}"),
                body(config, prompt.body()),
                config.getString("field-label", prompt.fieldLabel()),
                config.getString("initial-value", config.getString("placeholder", prompt.currentValue())),
                config.getString("confirm-button", config.getString("confirm", "{good}Save")),
                config.getString("cancel-button", config.getString("cancel", "{bad}Cancel")),
                clamp(config.getInt("body-width", 300), 150, 400),
                clamp(config.getInt("input-width", 300), 150, 400),
                clamp(config.getInt("button-width", 100), 80, 200),
                clamp(config.getInt("max-length", prompt.maxLength()), 1, 512)
        );
    }

    private DialogText fallback(InputPrompt prompt) {
        // Here the prompt's maxLength passes through unclamped, unlike the config path in text.
        return new DialogText(prompt.title(), prompt.body(), prompt.fieldLabel(), prompt.currentValue(), "{good}Save", "{bad}Cancel", 300, 300, 100, prompt.maxLength());
    }

    private String body(FileConfiguration config, String fallback) {
        // A body written as a YAML list is joined with newlines, so a multi-line body can be a
        // list or a single string.
        if (config.isList("body")) return String.join("\n", config.getStringList("body"));
        return config.getString("body", fallback);
    }

    private int clamp(int value, int min, int max) {
        // Example: clamp(600, 150, 400) gives 400 and clamp(50, 150, 400) gives 150; it assumes
        // min is not above max.
        return Math.max(min, Math.min(max, value));
    }

    public record DialogText(String title, String body, String fieldLabel, String initialValue, String confirm, String cancel,
                             int bodyWidth, int inputWidth, int buttonWidth, int maxLength) {}
}
