/*
 * Bootstraps the plugin. It copies default resource files, builds every service in dependency
 * order, starts the data store, KoTH manager and scheduler, registers the admin command and the
 * listeners, and then runs an asynchronous update check. Each service gets the plugin and the
 * services it needs through its constructor, and the plugin keeps them in fields that other
 * classes read through the accessors. onDisable tears them down roughly in reverse, and
 * reloadFoKoTH re-reads config.yml before asking each service to reload, in the same order they
 * were built.
 */
package me.norrerio.foKoTH;

import me.norrerio.foKoTH.command.AdminCommand;
import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.editor.EditorManager;
import me.norrerio.foKoTH.hook.PlaceholderHook;
import me.norrerio.foKoTH.hook.TeamService;
import me.norrerio.foKoTH.input.DialogConfigService;
import me.norrerio.foKoTH.input.InputGuiService;
import me.norrerio.foKoTH.input.InputGuiServices;
import me.norrerio.foKoTH.koth.KothManager;
import me.norrerio.foKoTH.listener.PlayerJoinListener;
import me.norrerio.foKoTH.listener.PlayerStateListener;
import me.norrerio.foKoTH.listener.StarterListener;
import me.norrerio.foKoTH.listener.WandListener;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.prompt.PromptManager;
import me.norrerio.foKoTH.schedule.ScheduleManager;
import me.norrerio.foKoTH.storage.JdbcUserDataStore;
import me.norrerio.foKoTH.update.ModrinthUpdateChecker;
import me.norrerio.foKoTH.webhook.WebhookService;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class FoKoTH extends JavaPlugin {

    /**
     * Each service field stays null until onEnable reaches its assignment, so onDisable checks
     * each one before use and the accessors return null if called earlier.
     */
    private MessageService messages;
    private ConfigService configService;
    private JdbcUserDataStore userDataStore;
    private TeamService teamService;
    private WebhookService webhookService;
    private KothManager kothManager;
    private ScheduleManager scheduleManager;
    private PromptManager promptManager;
    private DialogConfigService dialogConfigService;
    private InputGuiService inputGuiService;
    private EditorManager editorManager;
    private ModrinthUpdateChecker updateChecker;
    private PlaceholderHook placeholderHook;

    @Override
    public void onEnable() {
        // Default files are copied first, so they are already on disk when the services below are
        // constructed.
        saveDefaults();
        messages = new MessageService(this);
        // Construction order follows the constructor arguments: messages is needed by nearly every
        // service, and configService by the data store, team service, KoTH manager, scheduler and
        // editor.
        configService = new ConfigService(this, messages);

        userDataStore = new JdbcUserDataStore(this, messages, configService);
        teamService = new TeamService(this, messages, configService);
        webhookService = new WebhookService(this, messages);
        promptManager = new PromptManager(this, messages);
        dialogConfigService = new DialogConfigService(this);
        // The dialog configuration is loaded before InputGuiServices.create receives it.
        dialogConfigService.load();
        inputGuiService = InputGuiServices.create(this, dialogConfigService, promptManager, messages);
        // The KoTH manager needs the data store, team service and webhook service built above, and
        // the schedule and editor managers in turn need the KoTH manager.
        kothManager = new KothManager(this, messages, configService, userDataStore, teamService, webhookService);
        scheduleManager = new ScheduleManager(this, messages, configService, kothManager);
        editorManager = new EditorManager(this, messages, configService, kothManager, scheduleManager, inputGuiService);
        updateChecker = new ModrinthUpdateChecker(this, messages);

        // Services are started only after all of them exist, with the data store first and the
        // scheduler after the KoTH manager.
        userDataStore.start();
        kothManager.start();
        scheduleManager.start();

        AdminCommand adminCommand = new AdminCommand(this);
        // Bukkit's getCommand returns null for a command not declared in the plugin descriptor, so
        // these two lines rely on fokothadmin being declared there.
        getCommand("fokothadmin").setExecutor(adminCommand);
        getCommand("fokothadmin").setTabCompleter(adminCommand);

        // The prompt and editor managers are registered as the same instances held in the fields,
        // so their listener state is the state the rest of the plugin reads.
        Bukkit.getPluginManager().registerEvents(promptManager, this);
        Bukkit.getPluginManager().registerEvents(editorManager, this);
        Bukkit.getPluginManager().registerEvents(new WandListener(this, messages, kothManager), this);
        Bukkit.getPluginManager().registerEvents(new StarterListener(this, messages, kothManager), this);
        Bukkit.getPluginManager().registerEvents(new PlayerStateListener(kothManager), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this, messages, updateChecker), this);
        // Called only after configService exists, because the hook decision reads its feature
        // flags.
        refreshPlaceholderHook();

        // The callback separates three outcomes: a newer version found, a successful check with
        // nothing newer, and a failed check that logs its error.
        updateChecker.checkAsync(false, result -> {
            if (result.updateAvailable()) {
                messages.log("console.update-available", "latest", result.latestVersion());
            } else if (result.success()) {
                messages.log("console.update-current");
            } else {
                messages.log("console.update-failed", "error", result.error());
            }
        });

        messages.log("console.startup", "version", getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        // The null checks let shutdown run even when onEnable stopped partway and left later
        // fields unset.
        if (placeholderHook != null) {
            placeholderHook.unregister();
        }
        if (inputGuiService != null) {
            inputGuiService.close();
        }
        if (scheduleManager != null) {
            scheduleManager.stop();
        }
        if (kothManager != null) {
            // Running KoTHs are stopped before their tasks are shut down; the stopall subcommand
            // passes true to stopAll, while shutdown passes false.
            kothManager.stopAll(false);
            kothManager.shutdownTasks();
        }
        if (userDataStore != null) {
            // The data store is closed after the scheduler and the KoTH manager have been stopped.
            userDataStore.close();
        }
        if (messages != null) {
            messages.log("console.shutdown");
        }
    }

    public void reloadFoKoTH() {
        // Bukkit's reloadConfig re-reads config.yml from disk before any service reload runs.
        reloadConfig();
        messages.reload();
        configService.reload();
        dialogConfigService.reload();
        inputGuiService.reload();
        teamService.reload();
        kothManager.reload();
        scheduleManager.reload();
        editorManager.reload();
        // Integrations are refreshed after configService has reloaded, so a changed PlaceholderAPI
        // flag takes effect on the same reload.
        refreshIntegrations();
        messages.log("console.reload");
    }

    public void refreshIntegrations() {
        refreshPlaceholderHook();
    }

    /**
     * Registers the hook only when PlaceholderAPI is enabled and the feature flag is on. Repeated
     * calls are harmless: with both true and a hook already present, nothing happens. With the
     * flag off and a hook present, the hook is unregistered and the field is cleared, so a later
     * call can register a fresh one.
     */
    private void refreshPlaceholderHook() {
        boolean shouldRegister = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")
                && configService.features().placeholderApi();
        if (shouldRegister && placeholderHook == null) {
            placeholderHook = new PlaceholderHook(this);
            placeholderHook.register();
        } else if (!shouldRegister && placeholderHook != null) {
            placeholderHook.unregister();
            placeholderHook = null;
        }
    }

    private void saveDefaults() {
        // Bukkit's saveDefaultConfig leaves an existing config.yml untouched.
        saveDefaultConfig();
        saveResourceIfMissing("messages.yml");
        saveResourceIfMissing("guis/editor.yml");
        saveResourceIfMissing("dialogs/editor-text-input.yml");
        saveResourceIfMissing("dialogs/editor-number-input.yml");
    }

    /**
     * Bukkit's saveResource logs a warning when the target already exists, even with replace
     * false. Checking the path, resolved against the data folder the same way, first skips that
     * warning for files that are already present.
     */
    private void saveResourceIfMissing(String path) {
        if (!getDataFolder().toPath().resolve(path).toFile().exists()) {
            saveResource(path, false);
        }
    }

    /**
     * Accessors hand out the shared service instances built in onEnable rather than creating new
     * ones.
     */
    public MessageService messages() {
        return messages;
    }

    public ConfigService configService() {
        return configService;
    }

    public JdbcUserDataStore userDataStore() {
        return userDataStore;
    }

    public TeamService teamService() {
        return teamService;
    }

    public KothManager kothManager() {
        return kothManager;
    }

    public ScheduleManager scheduleManager() {
        return scheduleManager;
    }

    public PromptManager promptManager() {
        return promptManager;
    }

    public DialogConfigService dialogConfigService() {
        return dialogConfigService;
    }

    public InputGuiService inputGuiService() {
        return inputGuiService;
    }

    public EditorManager editorManager() {
        return editorManager;
    }

    public ModrinthUpdateChecker updateChecker() {
        return updateChecker;
    }
}
