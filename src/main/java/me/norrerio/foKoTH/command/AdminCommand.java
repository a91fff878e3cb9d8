/*
 * Handles the fokothadmin command and its tab completion. onCommand checks the fokoth.admin
 * permission, then dispatches the lowercased first argument to one private handler per subcommand.
 * Each handler validates its own arguments and sends a usage or error message through the plugin's
 * message service; otherwise it delegates to the KoTH manager, editor, scheduler or user data
 * store obtained from the plugin. Every path returns true, so Bukkit never prints the descriptor's
 * usage text. onTabComplete follows the same argument positions, offering subcommands, KoTH ids,
 * player names, modes or amounts filtered by the typed prefix.
 */
package me.norrerio.foKoTH.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.config.KothConfig;
import me.norrerio.foKoTH.koth.KothManager;
import me.norrerio.foKoTH.koth.KothMode;
import me.norrerio.foKoTH.koth.Selection;
import me.norrerio.foKoTH.util.TextUtil;
import me.norrerio.foKoTH.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class AdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Upper bound of 2304 applied to the givestarter amount, so a huge number cannot make the
     * stack-splitting loop run for long.
     */
    private static final int MAX_STARTER_GIVE_AMOUNT = 64 * 36;
    /**
     * Feeds both the first-argument tab completion and hasSubcommand; "schedulers" is kept as a
     * second spelling of "schedules".
     */
    static final List<String> SUBCOMMANDS = List.of(
            "wand", "create", "delete", "start", "stop", "stopall", "editor", "schedules",
            "schedulers", "tp", "list", "info", "givestarter", "reload", "resetwins"
    );
    private static final String ROOT_USAGE = "/fokothadmin <version|reload|editor|schedules|list|info|start|stop>";

    private final FoKoTH plugin;

    public AdminCommand(FoKoTH plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before any argument is read, so unauthorised senders only ever
        // get the no-permission message.
        if (!sender.hasPermission("fokoth.admin")) {
            plugin.messages().send(sender, "general.no-permission");
            return true;
        }
        if (args.length == 0) {
            plugin.messages().send(sender, "general.unknown-command", "usage", ROOT_USAGE);
            return true;
        }
        // Lowercasing with Locale.ROOT keeps matching case-insensitive regardless of the server's
        // default locale, so "START" matches "start" even under locales with special casing rules.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "wand" -> wand(sender);
            case "create" -> create(sender, args);
            case "delete" -> delete(sender, args);
            case "start" -> start(sender, args);
            case "stop" -> stop(sender, args);
            case "stopall" -> {
                plugin.kothManager().stopAll(true);
                plugin.messages().send(sender, "koth.stopped-all");
            }
            case "editor" -> editor(sender, args);
            case "schedules", "schedulers" -> schedules(sender);
            case "tp" -> teleport(sender, args);
            case "list" -> list(sender);
            case "info" -> info(sender, args);
            case "givestarter" -> giveStarter(sender, args);
            case "reload" -> {
                plugin.reloadFoKoTH();
                plugin.messages().send(sender, "general.reloaded");
            }
            case "resetwins" -> resetWins(sender, args);
            default -> plugin.messages().send(sender, "general.unknown-command", "usage", ROOT_USAGE);
        }
        return true;
    }

    /**
     * Same case-insensitive comparison as the dispatch, so "Reload" counts as a subcommand.
     */
    static boolean hasSubcommand(String input) {
        return SUBCOMMANDS.contains(input.toLowerCase(Locale.ROOT));
    }

    private void wand(CommandSender sender) {
        if (sender instanceof Player player) {
            plugin.kothManager().giveWand(player);
        } else {
            plugin.messages().send(sender, "general.player-only");
        }
    }

    /**
     * Only players can create, because the zone comes from the sender's own wand selection. The
     * name must pass validId, and the mode is uppercased before valueOf, so "score" is accepted
     * and anything else yields invalid-mode.
     */
    private void create(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "general.player-only");
            return;
        }
        if (args.length < 3 || !TextUtil.validId(args[1])) {
            plugin.messages().send(sender, "general.unknown-command", "usage", "/fokothadmin create <name> <CAPTURE/SCORE>");
            return;
        }
        KothMode mode;
        try {
            mode = KothMode.valueOf(args[2].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            plugin.messages().send(sender, "general.invalid-mode");
            return;
        }
        Selection selection = plugin.kothManager().selection(player);
        // The selection must report complete before its zone is read.
        if (!selection.complete()) {
            plugin.messages().send(player, "koth.wand-missing");
            return;
        }
        // The existence check uses the same normalised id that is passed to create, so a duplicate
        // is caught under that form.
        String id = TextUtil.id(args[1]);
        if (plugin.kothManager().koth(id) != null) {
            plugin.messages().send(player, "editor.already-exists", "entry", id);
            return;
        }
        plugin.kothManager().create(id, mode, selection.zone());
        plugin.messages().send(player, "koth.created", "koth", id);
    }

    private void delete(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.messages().send(sender, "general.unknown-command", "usage", "/fokothadmin delete <name>");
            return;
        }
        // A false result from delete is reported as an unknown KoTH.
        if (plugin.kothManager().delete(args[1])) {
            plugin.messages().send(sender, "koth.deleted", "koth", args[1]);
        } else {
            plugin.messages().send(sender, "general.invalid-koth", "koth", args[1]);
        }
    }

    private void start(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.messages().send(sender, "general.unknown-command", "usage", "/fokothadmin start <name>");
            return;
        }
        // Unknown and already-running KoTHs are checked separately to give distinct messages; if
        // start still returns false, the invalid-koth message is reused.
        if (plugin.kothManager().koth(args[1]) == null) {
            plugin.messages().send(sender, "general.invalid-koth", "koth", args[1]);
            return;
        }
        if (plugin.kothManager().isActive(args[1])) {
            plugin.messages().send(sender, "koth.already-running", "koth", args[1]);
            return;
        }
        if (plugin.kothManager().start(args[1], null, KothManager.StartReason.COMMAND)) {
            plugin.messages().send(sender, "koth.started", "koth", args[1]);
        } else {
            plugin.messages().send(sender, "general.invalid-koth", "koth", args[1]);
        }
    }

    private void stop(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.messages().send(sender, "general.unknown-command", "usage", "/fokothadmin stop <name>");
            return;
        }
        // A false result from stop is reported as the KoTH not running.
        if (plugin.kothManager().stop(args[1], true)) {
            plugin.messages().send(sender, "koth.stopped", "koth", args[1]);
        } else {
            plugin.messages().send(sender, "koth.not-running", "koth", args[1]);
        }
    }

    private void editor(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "general.player-only");
            return;
        }
        // A missing or unknown name falls back to the main editor menu without an error message.
        if (args.length >= 2 && plugin.kothManager().koth(args[1]) != null) {
            plugin.editorManager().openKoth(player, args[1]);
        } else {
            plugin.editorManager().openMain(player);
        }
    }

    private void schedules(CommandSender sender) {
        if (sender instanceof Player player) {
            plugin.editorManager().openSchedules(player);
        } else {
            plugin.messages().send(sender, "general.player-only");
        }
    }

    private void teleport(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "general.player-only");
            return;
        }
        if (args.length < 2 || plugin.kothManager().koth(args[1]) == null) {
            // When no name was typed, an empty string fills the koth placeholder.
            plugin.messages().send(sender, "general.invalid-koth", "koth", args.length < 2 ? "" : args[1]);
            return;
        }
        KothConfig koth = plugin.kothManager().koth(args[1]);
        // A KoTH whose zone has no center is silently skipped: no teleport and no message.
        if (koth.zone().center() != null) {
            player.teleport(koth.zone().center());
            plugin.messages().send(player, "koth.teleported", "koth", koth.id());
        }
    }

    private void list(CommandSender sender) {
        if (plugin.kothManager().allKoths().isEmpty()) {
            plugin.messages().send(sender, "koth.list-empty");
            return;
        }
        // Ids are joined in the order allKoths returns them, for example "alpha, beta".
        String names = plugin.kothManager().allKoths().stream().map(KothConfig::id).collect(Collectors.joining(", "));
        plugin.messages().send(sender, "koth.list-header", "koths", names);
    }

    private void info(CommandSender sender, String[] args) {
        if (args.length < 2 || plugin.kothManager().koth(args[1]) == null) {
            plugin.messages().send(sender, "general.invalid-koth", "koth", args.length < 2 ? "" : args[1]);
            return;
        }
        KothConfig koth = plugin.kothManager().koth(args[1]);
        // The seconds until the next scheduled run are formatted with the configured timer format
        // before being placed in the message.
        int next = plugin.scheduleManager().secondsUntilNext(null, koth.id());
        plugin.messages().send(sender, "koth.info",
                "display_name", koth.displayName(),
                "mode", koth.mode().name(),
                "active", String.valueOf(plugin.kothManager().isActive(koth.id())),
                "next", TimeUtil.format(next, plugin.configService().timerFormat()));
    }

    private void giveStarter(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.messages().send(sender, "general.unknown-command", "usage", "/fokothadmin givestarter <koth> <player> [amount]");
            return;
        }
        KothConfig koth = plugin.kothManager().koth(args[1]);
        // getPlayerExact matches only an online player with exactly this name. Both lookups run
        // first, but an unknown KoTH is reported before an unknown player.
        Player target = Bukkit.getPlayerExact(args[2]);
        if (koth == null) {
            plugin.messages().send(sender, "general.invalid-koth", "koth", args[1]);
            return;
        }
        if (target == null) {
            plugin.messages().send(sender, "general.invalid-player", "player", args[2]);
            return;
        }
        int amount;
        try {
            // The amount is clamped to the range 1 to 2304: "0" becomes 1, "5000" becomes 2304, a
            // missing argument means 1, and non-numeric text gives invalid-number.
            amount = args.length >= 4 ? Math.min(MAX_STARTER_GIVE_AMOUNT, Math.max(1, Integer.parseInt(args[3]))) : 1;
        } catch (NumberFormatException ex) {
            plugin.messages().send(sender, "general.invalid-number", "hint", "Use item amount.");
            return;
        }
        ItemStack item = plugin.kothManager().starter(koth);
        // Splits the amount into stacks no larger than the item's max stack size; with a max of
        // 64, an amount of 100 becomes 64 and then 36. Each stack is cloned from the template so
        // setAmount never alters it. Whatever the inventory cannot hold is dropped at the player's
        // location, and the reported amount includes those dropped items.
        for (int remaining = amount; remaining > 0; ) {
            ItemStack stack = item.clone();
            stack.setAmount(Math.min(stack.getMaxStackSize(), remaining));
            Map<Integer, ItemStack> leftovers = target.getInventory().addItem(stack);
            leftovers.values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
            remaining -= stack.getAmount();
        }
        plugin.messages().send(sender, "koth.starter-given",
                "amount", String.valueOf(amount),
                "koth", koth.id(),
                "player", target.getName());
    }

    private void resetWins(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.messages().send(sender, "general.unknown-command", "usage", "/fokothadmin resetwins <player>");
            return;
        }
        // Bukkit's getOfflinePlayer by name returns a player object even for names it has never
        // seen, and the confirmation echoes the typed name unchanged.
        OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
        plugin.userDataStore().resetWins(player);
        plugin.messages().send(sender, "koth.reset-wins", "player", args[1]);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Same permission gate as onCommand, so unauthorised senders get no suggestions.
        if (!sender.hasPermission("fokoth.admin")) {
            return List.of();
        }
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        // Second-position suggestions are KoTH ids for every subcommand whose next argument is a
        // KoTH name.
        if (args.length == 2 && List.of("delete", "start", "stop", "editor", "tp", "info", "givestarter").contains(args[0].toLowerCase(Locale.ROOT))) {
            return filter(plugin.kothManager().allKoths().stream().map(KothConfig::id).toList(), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("resetwins")) {
            return filter(onlinePlayerNames(), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("create")) {
            return filter(List.of("CAPTURE", "SCORE"), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("givestarter")) {
            return filter(onlinePlayerNames(), args[2]);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("givestarter")) {
            return filter(List.of("1", "8", "16", "32", "64"), args[3]);
        }
        return List.of();
    }

    private List<String> onlinePlayerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }

    /**
     * Case-insensitive prefix match that keeps the original order and casing; "st" yields start,
     * stop and stopall, and an empty prefix returns every value.
     */
    private List<String> filter(List<String> values, String prefix) {
        List<String> out = new ArrayList<>();
        String lower = prefix.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                out.add(value);
            }
        }
        return out;
    }
}
