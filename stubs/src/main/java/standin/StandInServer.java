/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server: three worlds, the online players, one plugin loaded as Paper loads it, event
 * dispatch, a scheduler that runs only when ticked, scoreboards and boss bars. Everything a player
 * is shown, and every log line, goes to the output as one line.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, ScoreboardManager {
    private final File folder;
    private final Consumer<String> output;
    private final List<World> worlds = new ArrayList<>();
    final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    final List<StandInBossBar> bossBars = new ArrayList<>();
    final List<StandInWorld.Thing> things = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final StandInScoreboard mainScoreboard = new StandInScoreboard();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { printLines("[console] ", message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;
    long currentTick;

    public StandInServer(File folder, Consumer<String> output) {
        this.folder = folder;
        this.output = output;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.add(new StandInWorld(this, name));
        Bukkit.setServer(this);
    }

    public synchronized void print(String line) {
        output.accept(ChatColor.stripColor(line));
    }

    void printLines(String prefix, String text) {
        for (String line : text.split("\n")) print(prefix + line);
    }

    void printError(String what, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        printLines("[server] [ERROR] ", what + "\n" + trace);
    }

    /** Loads the plugin jar the way Paper does. */
    public JavaPlugin loadPluginJar(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Reads plugin.yml from the loader, creates the main class, gives it plugins/NAME/ and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() == Level.WARNING ? "[WARN] " : "[ERROR] ";
                print("[" + description.getName() + "] " + level + record.getMessage());
                if (record.getThrown() != null) printError("", record.getThrown());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), logger);
        try {
            plugin.setEnabled(true);
        } catch (Throwable error) {
            printError("Error occurred while enabling " + description.getName(), error);
            stop();
        }
        return plugin;
    }

    public JavaPlugin plugin() { return plugin; }

    /** Disables the plugin: its tasks and listeners go with it. */
    public void stop() {
        if (plugin == null) return;
        try {
            plugin.setEnabled(false);
        } catch (Throwable error) {
            printError("Error occurred while disabling " + plugin.getName(), error);
        }
        synchronized (tasks) {
            tasks.clear();
        }
        handlers.clear();
    }

    /** Runs the tasks that are due in each of the next ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due;
            synchronized (tasks) {
                due = tasks.stream().filter(task -> task.next <= currentTick).toList();
            }
            for (Task task : due) {
                if (task.cancelled) continue;
                try {
                    task.runnable.run();
                } catch (Throwable error) {
                    printError("Task of " + task.plugin.getName() + " threw", error);
                }
                if (task.period > 0) task.next = currentTick + task.period; else task.cancel();
            }
        }
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            synchronized (tasks) {
                this.next = currentTick + Math.max(1, delay);
                tasks.add(this);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (tasks) {
                tasks.remove(this);
            }
        }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return new Task(plugin, task, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return new Task(plugin, task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return new Task(plugin, task, delay, Math.max(1, period)); }

    private record Handler(Listener listener, Method method) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods, inherited ones included, are found, so a non-public
            // @EventHandler method is never registered here, whereas Bukkit also registers the
            // listener class's own non-public handlers.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order for every matching event, cancelled or not: the
        // EventHandler priority and ignoreCancelled are never read, unlike Bukkit, which calls
        // handlers by priority and skips ignoreCancelled handlers for a cancelled event.
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException error) {
                printError("Could not pass event " + event.getClass().getSimpleName() + " to " + plugin.getName(), error.getCause());
            } catch (IllegalAccessException error) {
                printError("Could not pass event " + event.getClass().getSimpleName(), error);
            }
        }
    }

    /** PlaceholderAPI is part of this stand-in, so it counts as an enabled plugin. */
    @Override
    public boolean isPluginEnabled(String name) {
        return name.equals("PlaceholderAPI") || getPlugin(name) != null && getPlugin(name).isEnabled();
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugin != null && plugin.getName().equalsIgnoreCase(name) ? plugin : null;
    }

    /** Runs a plugin command; any other command belongs to the real server and is only printed. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = command(words[0]);
        if (command == null) {
            print("[server] dispatched: " + commandLine);
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable error) {
            printError("Unhandled exception executing command '" + commandLine + "'", error);
            return false;
        }
    }

    PluginCommand command(String label) {
        return plugin == null || !plugin.isEnabled() ? null : plugin.commands().get(label.toLowerCase(Locale.ROOT));
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    @Override public Scoreboard getMainScoreboard() { return mainScoreboard; }
    @Override public Scoreboard getNewScoreboard() { return new StandInScoreboard(); }
    @Override public CommandSender getConsoleSender() { return console; }
    @Override public List<World> getWorlds() { return List.copyOf(worlds); }
    @Override public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public Player getPlayer(UUID id) { return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * No size check is made, so any size is accepted, whereas Bukkit throws
     * IllegalArgumentException when the size is not a multiple of 9.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandInInventory(owner, size, title); }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        StandInBossBar bar = new StandInBossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    /** Offline-mode identities: the UUID comes from the name, as on a server without online mode. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new Offline(offlineId(name), name);
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
        @Override public Player getPlayer() { return null; }
    }
}
