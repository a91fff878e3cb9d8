/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The server console: one line at a time, each followed by one tick. See the README for the verbs;
 * a line that is no verb is a console command.
 */
public final class Console {
    private final StandInServer server;
    private final HttpStandIns http;

    public Console(StandInServer server, HttpStandIns http) {
        this.server = server;
        this.http = http;
    }

    /** Returns false after `stop`. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "stop" -> {
                    server.stop();
                    return false;
                }
                case "tick" -> {
                    server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                    return true;
                }
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                // No quit event is called here, unlike a real server, which fires PlayerQuitEvent.
                case "quit" -> {
                    StandInPlayer player = player(w[1]);
                    player.closeInventory();
                    player.online = false;
                    server.players.remove(w[1].toLowerCase(Locale.ROOT));
                    server.print("[server] " + player.getName() + " left");
                }
                case "as" -> as(player(w[1]), line.trim().split("\\s+", 3)[2]);
                case "tab" -> tab(w[1], line.stripLeading().split("\\s+", 3)[2]);
                case "move" -> {
                    StandInPlayer player = player(w[1]);
                    World world = w.length > 5 ? server.getWorld(w[5]) : player.getWorld();
                    if (world == null) throw new IllegalArgumentException("no world " + w[5]);
                    player.location = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                }
                case "use" -> use(player(w[1]), Integer.parseInt(w[2]), w[3].equals("left"), w.length > 6 ? Arrays.copyOfRange(w, 4, 7) : null);
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"), w.length > 4 ? Integer.parseInt(w[4]) : -1);
                case "close" -> player(w[1]).closeInventory();
                case "dialog" -> {
                    String[] words = line.trim().split("\\s+", 4);
                    dialog(player(w[1]), w[2].equals("submit"), words.length > 3 ? words[3] : "");
                }
                // A real server leaves the player dead until they respawn; here the death event
                // fires and the player is at once alive again at 0, 64, 0 in "world".
                case "die" -> {
                    StandInPlayer player = player(w[1]);
                    player.dead = true;
                    server.print("[server] " + player.getName() + " died");
                    server.callEvent(new PlayerDeathEvent(player));
                    player.dead = false;
                    player.location = new Location(server.getWorld("world"), 0, 64, 0);
                }
                case "team" -> {
                    ((StandInScoreboard) server.getMainScoreboard()).join(player(w[1]).getName(), w[2]);
                    server.print("[server] " + w[1] + " is on team " + w[2]);
                }
                case "papi" -> {
                    String text = line.trim().split("\\s+", 3)[2];
                    StandInPlayer player = server.players.get(w[1].toLowerCase(Locale.ROOT));
                    server.print("[papi] " + PlaceholderAPI.setPlaceholders(player != null ? player : server.getOfflinePlayer(w[1]), text));
                }
                case "publish" -> http.publish(w[1]);
                case "show" -> show(w[1]);
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException ex) {
            server.print("[server] cannot run '" + line.trim() + "': " + ex);
        }
        server.tick(1);
        return true;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(server, name, op);
        server.players.put(name.toLowerCase(Locale.ROOT), player);
        server.print("[server] " + name + " joined" + (op ? " (op)" : ""));
        server.callEvent(new PlayerJoinEvent(player));
    }

    private void as(StandInPlayer player, String text) {
        if (!text.startsWith("/")) {
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, text);
            // The chat event runs on the console's own thread and finishes before the line is
            // printed, not asynchronously as on a real server.
            server.callEvent(chat);
            if (!chat.isCancelled()) server.print("[chat] <" + player.getName() + "> " + text);
            return;
        }
        String[] words = text.substring(1).split(" ", -1);
        if (server.command(words[0]) == null) player.sendMessage("Unknown command. Type \"/help\" for help.");
        else server.dispatchCommand(player, text.substring(1));
    }

    private void tab(String who, String commandLine) {
        CommandSender sender = who.equals("console") ? server.getConsoleSender() : player(who);
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = server.command(words[0]);
        List<String> options = command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        server.print("[tab] " + (options.isEmpty() ? "(none)" : String.join(", ", options)));
    }

    private void use(StandInPlayer player, int slot, boolean left, String[] block) {
        ItemStack item = player.inventory.getItem(slot);
        Action action = left ? block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK : block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        server.callEvent(new PlayerInteractEvent(player, action, item, block == null ? null
                : player.getWorld().getBlockAt(Integer.parseInt(block[0]), Integer.parseInt(block[1]), Integer.parseInt(block[2]))));
    }

    private void click(StandInPlayer player, int slot, boolean right, int cursorSlot) {
        if (player.open == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        ItemStack cursor = cursorSlot < 0 ? null : player.inventory.getItem(cursorSlot);
        server.callEvent(new InventoryClickEvent(player, player.view(), slot, right, cursor));
    }

    /** Presses the dialog's confirm (with TEXT in its first input) or cancel button; the dialog closes. */
    private void dialog(StandInPlayer player, boolean submit, String text) {
        if (player.dialog == null) throw new IllegalStateException(player.getName() + " has no dialog open");
        ActionButton button = submit ? player.dialog.type().yesButton() : player.dialog.type().noButton();
        List<? extends DialogInput> inputs = player.dialog.base().inputs();
        DialogResponseView response = key -> inputs.stream().filter(input -> input.key().equals(key)).findFirst()
                .map(input -> submit && input == inputs.get(0) ? text : input.initial()).orElse(null);
        player.dialog = null;
        button.action().callback().accept(response, player);
    }

    private void show(String what) {
        if (what.equals("world")) {
            synchronized (server.things) {
                server.things.forEach(thing -> server.print("[show] " + thing));
            }
            return;
        }
        StandInPlayer player = player(what);
        String at = String.format("%s %.1f %.1f %.1f", player.getWorld().getName(), player.location.getX(), player.location.getY(), player.location.getZ());
        server.print("[show] " + player.getName() + " at " + at);
        player.inventory.describe().forEach(line -> server.print("[show] inventory " + line));
        if (player.open != null) {
            server.print("[show] open: " + player.open.title);
            player.open.describe().forEach(line -> server.print("[show] open " + line));
        }
        ((StandInScoreboard) player.scoreboard).sidebar().forEach(line -> server.print("[show] sidebar: " + line));
        server.bossBars.stream().filter(bar -> bar.viewers.contains(player)).forEach(bar -> server.print("[show] bossbar: " + bar));
        if (server.currentTick <= player.actionBarUntil) server.print("[show] actionbar: " + player.actionBar);
        player.particles.forEach((particle, count) -> server.print("[show] particles: " + count + " " + particle));
        player.particles.clear();
    }
}
