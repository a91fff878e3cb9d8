/*
 * Builds the KOTH plugin's chest-inventory editor and turns clicks on it into config writes. Each
 * open method builds a fresh inventory whose EditorHolder records the page, a context id (KOTH or
 * schedule), the page index and the search text. onClick reads that holder back and routes the raw
 * slot to the matching click handler. Layout, titles and item looks come from guis/editor.yml,
 * with defaults given in code. Each change goes through save, saveKothValues or
 * saveScheduleValues, which reload the KOTH and schedule managers before the page is reopened, so
 * the redrawn page shows the new value.
 */
package me.norrerio.foKoTH.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.config.ItemDefinition;
import me.norrerio.foKoTH.config.KothConfig;
import me.norrerio.foKoTH.input.InputGuiService;
import me.norrerio.foKoTH.input.InputPrompt;
import me.norrerio.foKoTH.koth.KothManager;
import me.norrerio.foKoTH.koth.KothMode;
import me.norrerio.foKoTH.koth.KothZone;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.schedule.CronExpression;
import me.norrerio.foKoTH.schedule.KothSchedule;
import me.norrerio.foKoTH.schedule.ScheduleManager;
import me.norrerio.foKoTH.util.LocationUtil;
import me.norrerio.foKoTH.util.TextUtil;
import me.norrerio.foKoTH.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class EditorManager implements Listener {
    /**
     * Entries fill slots 0 to 44, the first five rows of a 54-slot page; every paged browser and
     * its click handler use this value to turn a slot into a list index.
     */
    private static final int BROWSER_PAGE_SIZE = 45;
    /**
     * Order matters: openSettings and clickSettings both give feature i the default slot 10 + i,
     * so these nine keys land on slots 10 to 18 unless editor.yml sets a slot.
     */
    private static final String[] SETTINGS_FEATURES = {
            "schedules", "starter-items", "scoreboards", "bossbars", "holograms",
            "webhooks", "placeholderapi", "filter", "team-hooks"
    };
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final ConfigService config;
    private final KothManager kothManager;
    private final ScheduleManager scheduleManager;
    private final InputGuiService inputGuiService;
    /**
     * Per-player flag set that this class only sets and clears; closing any editor inventory
     * clears it. It is a concurrent set because the delayed clear runs as a scheduled task.
     */
    private final Set<UUID> suppressNextClose = ConcurrentHashMap.newKeySet();
    /**
     * Replaced as a whole by reload; every lookup passes a default, so absent keys fall back to
     * the values in code.
     */
    private YamlConfiguration gui;

    public EditorManager(JavaPlugin plugin, MessageService messages, ConfigService config, KothManager kothManager, ScheduleManager scheduleManager, InputGuiService inputGuiService) {
        this.plugin = plugin;
        this.messages = messages;
        this.config = config;
        this.kothManager = kothManager;
        this.scheduleManager = scheduleManager;
        this.inputGuiService = inputGuiService;
        // Runs last so the GUI config is loaded before any open method can read it.
        reload();
    }

    public void reload() {
        // Re-reads the file on each call, so a reload command picks up edits without a restart;
        // inventories that are already open keep their old layout.
        gui = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "guis/editor.yml"));
    }

    public void openMain(Player player) {
        // The MAIN holder carries no context, page or search; clickMain only needs the slot.
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.MAIN, "", 0, ""), size("main", 27), title("main.title", "&8ꜰᴏᴋᴏᴛʜ ᴇᴅɪᴛᴏʀ"));
        // The filler goes into every slot first, and the items set afterwards overwrite their own
        // slots.
        fill(inv, "main.filler");
        set(inv, "main.items.koths", Map.of());
        set(inv, "main.items.schedules", Map.of());
        set(inv, "main.items.settings", Map.of());
        set(inv, "main.items.close", Map.of());
        player.openInventory(inv);
    }

    public void openKoths(Player player, int page, String search) {
        // The list is rebuilt from the current KOTHs on every open, and clickKoths rebuilds it the
        // same way, so slot i maps to the same entry as long as the KOTH set has not changed in
        // between.
        List<KothConfig> entries = kothBrowserEntries(search);
        // The requested page is clamped to the pages that exist, and the clamped value is stored
        // in the holder so the click handler pages from where the player actually is.
        int pageIndex = clampBrowserPage(page, entries.size());
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.KOTHS, "", pageIndex, search), size("browser", 54), title("browser.title", "&8ᴋᴏᴛʜꜱ"));
        fill(inv, "browser.filler");
        // Page 2 starts at entry 90; the loop stops at 45 entries or at the end of the list,
        // whichever comes first.
        int start = pageIndex * BROWSER_PAGE_SIZE;
        for (int i = 0; i < BROWSER_PAGE_SIZE && start + i < entries.size(); i++) {
            KothConfig koth = entries.get(start + i);
            inv.setItem(i, guiItem("browser.entry", Map.of("name", koth.id(), "mode", koth.mode().name(), "active", String.valueOf(kothManager.isActive(koth.id()))), Material.BEACON));
        }
        set(inv, "browser.items.add", Map.of());
        set(inv, "browser.items.search", Map.of());
        set(inv, "browser.items.clear-search", Map.of());
        // The previous and next buttons are drawn only when that move is possible; the click
        // handler checks the same conditions again, so an empty slot never pages.
        if (pageIndex > 0) set(inv, "browser.items.previous", Map.of());
        set(inv, "browser.items.back", Map.of());
        if (hasNextBrowserPage(entries.size(), pageIndex)) set(inv, "browser.items.next", Map.of());
        player.openInventory(inv);
    }

    public void openKoth(Player player, String id) {
        KothConfig koth = kothManager.koth(id);
        // An unknown id sends the invalid-koth message and falls back to the first browser page
        // with no search.
        if (koth == null) { messages.send(player, "general.invalid-koth", "koth", id); openKoths(player, 0, ""); return; }
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.KOTH_EDIT, koth.id(), 0, ""), size("koth-edit", 54), title("koth-edit.title", "&8ᴇᴅɪᴛ ᴋᴏᴛʜ"));
        fill(inv, "koth-edit.filler");
        // Tokens fill {name} placeholders in the item names, lores and materials from editor.yml;
        // each boolean gives both a text and a colour token so an item can show the state and
        // colour it.
        Map<String, String> tokens = new HashMap<>();
        tokens.put("state", koth.enabled() ? "Enabled" : "Disabled");
        tokens.put("state_color", koth.enabled() ? "&#3ecf8e" : "&#ff5d73");
        tokens.put("mode", koth.mode().name());
        tokens.put("display_name", koth.displayName());
        tokens.put("capture_time", TimeUtil.format(koth.captureTimeSeconds(), config.timerFormat()));
        tokens.put("max_time", TimeUtil.format(koth.maxTimeSeconds(), config.timerFormat()));
        tokens.put("minimum_players", String.valueOf(koth.minimumPlayers()));
        tokens.put("starter_material", koth.starterItem().material().name());
        tokens.put("bossbar_state", koth.bossbar().enabled() ? "Enabled" : "Disabled");
        tokens.put("bossbar_color", koth.bossbar().enabled() ? "&#3ecf8e" : "&#ff5d73");
        tokens.put("scoreboard_state", koth.scoreboard().enabled() ? "Enabled" : "Disabled");
        tokens.put("scoreboard_color", koth.scoreboard().enabled() ? "&#3ecf8e" : "&#ff5d73");
        tokens.put("hologram_state", koth.hologram().enabled() ? "Enabled" : "Disabled");
        tokens.put("hologram_color", koth.hologram().enabled() ? "&#3ecf8e" : "&#ff5d73");
        tokens.put("actionbar_state", koth.actionbar().enabled() ? "Enabled" : "Disabled");
        tokens.put("actionbar_color", koth.actionbar().enabled() ? "&#3ecf8e" : "&#ff5d73");
        tokens.put("team_mode_state", koth.teamMode() ? "Enabled" : "Disabled");
        tokens.put("team_mode_color", koth.teamMode() ? "&#3ecf8e" : "&#ff5d73");
        // Every key under koth-edit.items is drawn with the same token map, so an extra item added
        // in editor.yml appears without code changes, but it only reacts to clicks if
        // clickKothEdit knows its slot.
        ConfigurationSection items = gui.getConfigurationSection("koth-edit.items");
        if (items != null) for (String key : items.getKeys(false)) set(inv, "koth-edit.items." + key, tokens);
        player.openInventory(inv);
    }

    public void openRewardCommands(Player player, String id, int page) {
        KothConfig koth = kothManager.koth(id);
        if (koth == null) { messages.send(player, "general.invalid-koth", "koth", id); openKoths(player, 0, ""); return; }
        List<String> commands = koth.rewardCommands();
        // This uses the same 45-per-page paging as the KOTH browser, applied to the command list.
        int pageIndex = clampBrowserPage(page, commands.size());
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.REWARD_COMMANDS, koth.id(), pageIndex, ""), size("reward-commands", 54), title("reward-commands.title", "&8ʀᴇᴡᴀʀᴅ ᴄᴏᴍᴍᴀɴᴅꜱ"));
        fill(inv, "reward-commands.filler");
        int start = pageIndex * BROWSER_PAGE_SIZE;
        for (int i = 0; i < BROWSER_PAGE_SIZE && start + i < commands.size(); i++) {
            int commandIndex = start + i;
            String command = commands.get(commandIndex);
            // The shown number is 1-based, so the command at index 0 appears as #1; a null entry
            // is shown as an empty string.
            inv.setItem(i, guiItem("reward-commands.entry", Map.of("index", String.valueOf(commandIndex + 1), "command", command == null ? "" : command), Material.COMMAND_BLOCK));
        }
        set(inv, "reward-commands.items.add", Map.of());
        if (pageIndex > 0) set(inv, "reward-commands.items.previous", Map.of());
        set(inv, "reward-commands.items.back", Map.of());
        if (hasNextBrowserPage(commands.size(), pageIndex)) set(inv, "reward-commands.items.next", Map.of());
        player.openInventory(inv);
    }

    public void openSettings(Player player) {
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.SETTINGS, "", 0, ""), size("settings", 36), title("settings.title", "&8ꜱᴇᴛᴛɪɴɢꜱ"));
        fill(inv, "settings.filler");
        for (int i = 0; i < SETTINGS_FEATURES.length; i++) {
            String feature = SETTINGS_FEATURES[i];
            // A feature that is missing from the main config counts as enabled, and clickSettings
            // flips it from that same default.
            boolean enabled = plugin.getConfig().getBoolean("features." + feature, true);
            // The slot comes from editor.yml, otherwise 10 + i; for example "filter" at index 7
            // defaults to slot 17.
            int slot = gui.getInt("settings.items." + feature + ".slot", 10 + i);
            inv.setItem(slot, guiItem("settings.toggle", Map.of("feature", featureDisplayName(feature), "state", enabled ? "Enabled" : "Disabled", "state_color", enabled ? "&#3ecf8e" : "&#ff5d73"), Material.LEVER));
        }
        set(inv, "settings.back", Map.of());
        player.openInventory(inv);
    }

    public void openSchedules(Player player) {
        openSchedules(player, 0);
    }

    public void openSchedules(Player player, int page) {
        // The schedules are sorted by id so paging and click mapping stay stable between the open
        // and the click.
        List<KothSchedule> entries = sortedSchedules();
        int pageIndex = clampBrowserPage(page, entries.size());
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.SCHEDULES, "", pageIndex, ""), size("schedules", 54), title("schedules.title", "&8ꜱᴄʜᴇᴅᴜʟᴇꜱ"));
        fill(inv, "schedules.filler");
        int start = pageIndex * BROWSER_PAGE_SIZE;
        for (int i = 0; i < BROWSER_PAGE_SIZE && start + i < entries.size(); i++) {
            KothSchedule schedule = entries.get(start + i);
            inv.setItem(i, guiItem("schedules.entry", Map.of(
                    "name", schedule.id(),
                    "state", enabledText(schedule.enabled()),
                    "state_color", enabledColor(schedule.enabled()),
                    "cron", schedule.cron(),
                    "random", enabledText(schedule.random()),
                    "random_color", enabledColor(schedule.random()),
                    "mode", scheduleMode(schedule),
                    "koths", joinedKoths(schedule),
                    "next", nextScheduleText(schedule)
            ), Material.CLOCK));
        }
        set(inv, "schedules.items.add", Map.of());
        if (pageIndex > 0) set(inv, "schedules.items.previous", Map.of());
        set(inv, "schedules.items.back", Map.of());
        if (hasNextBrowserPage(entries.size(), pageIndex)) set(inv, "schedules.items.next", Map.of());
        player.openInventory(inv);
    }

    public void openSchedule(Player player, String id) {
        // Schedule ids are looked up lower-cased, so "Daily" and "daily" find the same entry.
        KothSchedule schedule = config.schedules().get(id.toLowerCase(Locale.ROOT));
        if (schedule == null) {
            messages.send(player, "editor.invalid-schedule", "schedule", id);
            openSchedules(player);
            return;
        }
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.SCHEDULE_EDIT, schedule.id(), 0, ""), size("schedule-edit", 45), title("schedule-edit.title", "&8ᴇᴅɪᴛ ꜱᴄʜᴇᴅᴜʟᴇ"));
        fill(inv, "schedule-edit.filler");
        Map<String, String> tokens = new HashMap<>();
        tokens.put("name", schedule.id());
        tokens.put("state", enabledText(schedule.enabled()));
        tokens.put("state_color", enabledColor(schedule.enabled()));
        tokens.put("cron", schedule.cron());
        tokens.put("random", enabledText(schedule.random()));
        tokens.put("random_color", enabledColor(schedule.random()));
        tokens.put("mode", scheduleMode(schedule));
        tokens.put("koths", joinedKoths(schedule));
        tokens.put("next", nextScheduleText(schedule));
        ConfigurationSection items = gui.getConfigurationSection("schedule-edit.items");
        if (items != null) for (String key : items.getKeys(false)) set(inv, "schedule-edit.items." + key, tokens);
        player.openInventory(inv);
    }

    public void openWorlds(Player player, String kothId) {
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.WORLDS, kothId, 0, ""), size("worlds", 54), title("worlds.title", "&8ᴡᴏʀʟᴅꜱ"));
        fill(inv, "worlds.filler");
        List<World> worlds = Bukkit.getWorlds();
        KothConfig koth = kothManager.koth(kothId);
        // No KOTH, or a zone without a world, leaves the selection empty so every world is drawn
        // as unselected.
        String selected = koth != null && koth.zone().world() != null ? koth.zone().world().getName() : "";
        // Only the first 45 worlds are listed, and clickWorlds uses the slot directly as an index
        // into Bukkit.getWorlds(), so both sides depend on that list keeping its order.
        for (int i = 0; i < Math.min(BROWSER_PAGE_SIZE, worlds.size()); i++) {
            World world = worlds.get(i);
            boolean isSelected = world.getName().equals(selected);
            inv.setItem(i, guiItem(isSelected ? "worlds.selected" : "worlds.unselected", Map.of("world", world.getName()), isSelected ? Material.LIME_CONCRETE : Material.GRAY_CONCRETE));
        }
        set(inv, "worlds.back", Map.of());
        player.openInventory(inv);
    }

    public void openConfirmDelete(Player player, String kothId) {
        Inventory inv = Bukkit.createInventory(new EditorHolder(EditorPage.CONFIRM_DELETE, kothId, 0, ""), size("confirm-delete", 27), title("confirm-delete.title", "&8ᴄᴏɴꜰɪʀᴍ"));
        fill(inv, "confirm-delete.filler");
        set(inv, "confirm-delete.items.confirm", Map.of());
        set(inv, "confirm-delete.items.cancel", Map.of());
        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Inventories without an EditorHolder and clicks by non-players are ignored and not
        // cancelled.
        if (!(event.getInventory().getHolder() instanceof EditorHolder holder) || !(event.getWhoClicked() instanceof Player player)) return;
        // Clicks in the player's own inventory pass through uncancelled; only the editor's top
        // inventory is locked.
        if (event.getClickedInventory() == event.getView().getBottomInventory()) {
            return;
        }
        // The click is cancelled before the permission check, so a player without permission still
        // cannot take items out of the editor.
        event.setCancelled(true);
        if (!player.hasPermission("fokoth.admin")) {
            messages.send(player, "general.no-permission");
            player.closeInventory();
            return;
        }
        // A click outside the window has no clicked inventory and maps to no slot, so it stops
        // here after being cancelled.
        if (event.getClickedInventory() == null || event.getSlotType() == InventoryType.SlotType.OUTSIDE) return;
        int slot = event.getRawSlot();
        // Raw slots at or above the top size belong to the bottom inventory; the bounds check
        // keeps handlers to top-inventory slots.
        if (slot < 0 || slot >= event.getView().getTopInventory().getSize()) return;
        switch (holder.page()) {
            case MAIN -> clickMain(player, slot);
            case KOTHS -> clickKoths(player, holder, slot);
            // The cursor item is passed along because the starter-item button copies whatever item
            // the player is holding on the cursor.
            case KOTH_EDIT -> clickKothEdit(player, holder.context(), slot, event.getCursor());
            case REWARD_COMMANDS -> clickRewardCommands(player, holder, slot, event.isRightClick());
            case SETTINGS -> clickSettings(player, slot);
            case SCHEDULES -> clickSchedules(player, holder, slot);
            case SCHEDULE_EDIT -> clickScheduleEdit(player, holder.context(), slot);
            case WORLDS -> clickWorlds(player, holder.context(), slot);
            case CONFIRM_DELETE -> clickConfirm(player, holder.context(), slot);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof EditorHolder)) return;
        // Closing any editor inventory clears the player's flag, so a flag set for one close does
        // not outlive that close.
        suppressNextClose.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Returns true only if the flag was not already set for this player.
     */
    public boolean suppressNextInventoryClose(Player player) { return suppressNextClose.add(player.getUniqueId()); }
    public void clearNativeDialogCloseSuppression(Player player) { suppressNextClose.remove(player.getUniqueId()); }
    public void clearNativeDialogCloseSuppressionLater(Player player, long ticks) {
        // The flag is cleared after the given number of ticks on the main thread, which covers the
        // case where no editor close event arrives to clear it.
        Bukkit.getScheduler().runTaskLater(plugin, () -> suppressNextClose.remove(player.getUniqueId()), ticks);
    }

    private void clickMain(Player player, int slot) {
        // Slots are compared in order, so if two main items share a slot in editor.yml, the first
        // match wins.
        if (slot == gui.getInt("main.items.koths.slot")) openKoths(player, 0, "");
        else if (slot == gui.getInt("main.items.schedules.slot")) openSchedules(player);
        else if (slot == gui.getInt("main.items.settings.slot")) openSettings(player);
        else if (slot == gui.getInt("main.items.close.slot")) player.closeInventory();
    }

    private void clickKoths(Player player, EditorHolder holder, int slot) {
        List<KothConfig> entries = kothBrowserEntries(holder.search());
        int pageIndex = clampBrowserPage(holder.pageIndex(), entries.size());
        // Entry slots come before the button checks; a click on an empty entry slot past the list
        // end does nothing.
        if (slot >= 0 && slot < BROWSER_PAGE_SIZE) {
            int index = pageIndex * BROWSER_PAGE_SIZE + slot;
            if (index >= 0 && index < entries.size()) openKoth(player, entries.get(index).id());
            return;
        }
        // The prompt's confirm callback checks the id, rejects duplicates, and creates the KOTH;
        // cancelling returns the player to the same page and search.
        if (slot == gui.getInt("browser.items.add.slot")) prompt(player, "KOTH name", "letters, numbers, - or _", input -> {
            if (!TextUtil.validId(input)) { messages.send(player, "editor.invalid-name"); openKoths(player, pageIndex, holder.search()); return; }
            String id = TextUtil.id(input);
            if (kothManager.koth(id) != null) { messages.send(player, "editor.already-exists", "entry", id); openKoths(player, pageIndex, holder.search()); return; }
            // Block coordinates are used so the new zone is snapped to the grid; it spans from
            // that block to 5 blocks further on each axis, for example from (10,64,10) to
            // (15,69,15).
            Location loc = player.getLocation().getBlock().getLocation();
            config.createKoth(id, KothMode.CAPTURE, new KothZone(loc, loc.clone().add(5, 5, 5)));
            // createKoth does not go through save, so the manager is reloaded here so that
            // openKoth can find the new id.
            kothManager.reload();
            messages.send(player, "editor.added", "entry", id);
            openKoth(player, id);
        }, () -> openKoths(player, pageIndex, holder.search()));
        else if (slot == gui.getInt("browser.items.search.slot")) prompt(player, "search", "text", input -> {
            messages.send(player, "editor.search-applied", "search", input);
            // The search is applied from page 0 and stored lower-case, matching the lower-casing
            // in kothBrowserEntries.
            openKoths(player, 0, input.toLowerCase(Locale.ROOT));
        }, () -> openKoths(player, pageIndex, holder.search()));
        else if (slot == gui.getInt("browser.items.clear-search.slot")) {
            messages.send(player, "editor.search-cleared");
            openKoths(player, 0, "");
        }
        else if (slot == gui.getInt("browser.items.previous.slot") && pageIndex > 0) openKoths(player, pageIndex - 1, holder.search());
        else if (slot == gui.getInt("browser.items.next.slot") && hasNextBrowserPage(entries.size(), pageIndex)) openKoths(player, pageIndex + 1, holder.search());
        else if (slot == gui.getInt("browser.items.back.slot")) openMain(player);
    }

    private List<KothConfig> kothBrowserEntries(String search) {
        // A null or blank search lists every KOTH; otherwise the match is a substring of the id,
        // so "arena" matches "arena-north" and "old-arena".
        String normalizedSearch = search == null ? "" : search.toLowerCase(Locale.ROOT);
        return kothManager.allKoths().stream()
                .filter(koth -> normalizedSearch.isBlank() || koth.id().contains(normalizedSearch))
                .sorted(Comparator.comparing(KothConfig::id))
                .toList();
    }

    private int clampBrowserPage(int page, int entries) {
        if (entries <= 0) return 0;
        // The last page index for 100 entries is 99 / 45 = 2; a page above that becomes 2, a
        // negative page becomes 0, and an empty list always gives 0.
        int maxPage = (entries - 1) / BROWSER_PAGE_SIZE;
        return Math.max(0, Math.min(page, maxPage));
    }

    private boolean hasNextBrowserPage(int entries, int page) {
        // With 100 entries, page 1 has a next page because 90 < 100, and page 2 does not because
        // 135 >= 100; with exactly 90 entries, page 1 has none.
        return (page + 1) * BROWSER_PAGE_SIZE < entries;
    }

    /**
     * A right-click on a command deletes it and a left-click opens an edit prompt; the add,
     * previous, next and back buttons are matched after the entry slots.
     */
    private void clickRewardCommands(Player player, EditorHolder holder, int slot, boolean rightClick) {
        KothConfig koth = kothManager.koth(holder.context());
        if (koth == null) { messages.send(player, "general.invalid-koth", "koth", holder.context()); openKoths(player, 0, ""); return; }
        List<String> commands = koth.rewardCommands();
        int pageIndex = clampBrowserPage(holder.pageIndex(), commands.size());
        if (slot >= 0 && slot < BROWSER_PAGE_SIZE) {
            int index = pageIndex * BROWSER_PAGE_SIZE + slot;
            if (index >= 0 && index < commands.size()) {
                if (rightClick) {
                    // The list is copied before removing so the KothConfig's own list is left
                    // alone; save then writes the shortened list and reloads.
                    List<String> updated = new ArrayList<>(commands);
                    updated.remove(index);
                    save("koths." + koth.id() + ".reward-commands", updated);
                    messages.send(player, "editor.deleted", "entry", "reward command #" + (index + 1));
                    openRewardCommands(player, koth.id(), pageIndex);
                } else {
                    // The prompt's cancel action reopens the same page through
                    // promptRewardCommand, and the confirm path reopens it whether or not anything
                    // was saved.
                    promptRewardCommand(player, koth.id(), pageIndex, input -> {
                        String command = normalizeSingleCommandInput(input);
                        if (command.isEmpty()) {
                            messages.send(player, "editor.invalid-command");
                        } else if (hasCommandSeparator(command)) {
                            messages.send(player, "editor.single-command-only");
                        } else {
                            // The commands are re-read when the prompt answers, since they may
                            // have changed while it was open, and the index is checked again
                            // against that fresh list.
                            List<String> updated = currentRewardCommands(koth.id());
                            if (index >= 0 && index < updated.size()) {
                                updated.set(index, command);
                                save("koths." + koth.id() + ".reward-commands", updated);
                                messages.send(player, "general.saved", "setting", "reward command");
                            }
                        }
                        openRewardCommands(player, koth.id(), pageIndex);
                    });
                }
            }
            return;
        }
        if (slot == gui.getInt("reward-commands.items.add.slot")) {
            promptRewardCommand(player, koth.id(), pageIndex, input -> {
                String command = normalizeSingleCommandInput(input);
                if (command.isEmpty()) {
                    messages.send(player, "editor.invalid-command");
                    openRewardCommands(player, koth.id(), pageIndex);
                    return;
                }
                if (hasCommandSeparator(command)) {
                    messages.send(player, "editor.single-command-only");
                    openRewardCommands(player, koth.id(), pageIndex);
                    return;
                }
                List<String> updated = currentRewardCommands(koth.id());
                updated.add(command);
                save("koths." + koth.id() + ".reward-commands", updated);
                messages.send(player, "general.saved", "setting", "reward command");
                // The page is computed from the size before the add, which is the index of the new
                // command: with 45 existing commands the new one is index 45, on page 1.
                openRewardCommands(player, koth.id(), commands.size() / BROWSER_PAGE_SIZE);
            });
        }
        else if (slot == gui.getInt("reward-commands.items.previous.slot") && pageIndex > 0) openRewardCommands(player, koth.id(), pageIndex - 1);
        else if (slot == gui.getInt("reward-commands.items.next.slot") && hasNextBrowserPage(commands.size(), pageIndex)) openRewardCommands(player, koth.id(), pageIndex + 1);
        else if (slot == gui.getInt("reward-commands.items.back.slot")) openKoth(player, koth.id());
    }

    private void promptRewardCommand(Player player, String kothId, int page, Consumer<String> callback) {
        // Cancelling returns to the same page of the command list.
        prompt(player, "reward command", "one console command", callback, () -> openRewardCommands(player, kothId, page));
    }

    /**
     * A null or whitespace-only answer becomes "", which the callers reject as an invalid command.
     */
    private String normalizeSingleCommandInput(String input) {
        return input == null ? "" : input.trim();
    }

    private boolean hasCommandSeparator(String command) {
        // A semicolon or a line break counts as a second command, so "say hi; say bye" is rejected
        // and each list entry holds one command.
        return command.contains(";") || command.contains("\n") || command.contains("\r");
    }

    private List<String> currentRewardCommands(String kothId) {
        KothConfig current = kothManager.koth(kothId);
        // Returns a mutable copy, or an empty list when the KOTH is gone, so callers can add or
        // set without touching the loaded config.
        return current == null ? new ArrayList<>() : new ArrayList<>(current.rewardCommands());
    }

    private void clickKothEdit(Player player, String id, int slot, ItemStack cursor) {
        KothConfig koth = kothManager.koth(id);
        // A KOTH deleted while its page was open sends the player back to the browser without a
        // message.
        if (koth == null) { openKoths(player, 0, ""); return; }
        // The toggles write the opposite of the value currently loaded, then reopen the page; for
        // mode, any mode other than CAPTURE switches to CAPTURE.
        if (slot == gui.getInt("koth-edit.items.toggle.slot")) { save("koths." + id + ".enabled", !koth.enabled()); messages.send(player, "general.saved", "setting", "enabled"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.mode.slot")) { KothMode next = koth.mode() == KothMode.CAPTURE ? KothMode.SCORE : KothMode.CAPTURE; save("koths." + id + ".mode", next.name()); messages.send(player, "general.saved", "setting", "mode"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.display-name.slot")) prompt(player, "display name", "text with colors", input -> { save("koths." + id + ".display-name", input); messages.send(player, "general.saved", "setting", "display name"); openKoth(player, id); }, () -> openKoth(player, id));
        else if (slot == gui.getInt("koth-edit.items.capture-time.slot")) promptTime(player, id, "capture time", "koths." + id + ".settings.capture-time-seconds");
        else if (slot == gui.getInt("koth-edit.items.max-time.slot")) promptTime(player, id, "max time", "koths." + id + ".settings.max-time-seconds");
        else if (slot == gui.getInt("koth-edit.items.minimum-players.slot")) prompt(player, "minimum players", "whole number", input -> { try { save("koths." + id + ".minimum-players", Math.max(0, Integer.parseInt(input))); messages.send(player, "general.saved", "setting", "minimum players"); } catch (NumberFormatException ex) { messages.send(player, "general.invalid-number", "hint", "Use 0 or higher."); } openKoth(player, id); }, () -> openKoth(player, id));
        else if (slot == gui.getInt("koth-edit.items.starter-item.slot")) { if (cursor == null || cursor.getType().isAir()) { messages.send(player, "editor.cursor-empty"); openKoth(player, id); return; } saveKothValues(id, Map.of("starter", ItemDefinition.fromItem(cursor).toMap(), "starter.enabled", true)); messages.send(player, "general.saved", "setting", "starter item"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.zone.slot")) { if (koth.zone().center() != null) player.teleport(koth.zone().center()); }
        else if (slot == gui.getInt("koth-edit.items.rewards.slot")) openRewardCommands(player, id, 0);
        else if (slot == gui.getInt("koth-edit.items.bossbar.slot")) { save("koths." + id + ".bossbar.enabled", !koth.bossbar().enabled()); messages.send(player, "general.saved", "setting", "bossbar"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.scoreboard.slot")) { save("koths." + id + ".scoreboard.enabled", !koth.scoreboard().enabled()); messages.send(player, "general.saved", "setting", "scoreboard"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.hologram.slot")) { save("koths." + id + ".hologram.enabled", !koth.hologram().enabled()); messages.send(player, "general.saved", "setting", "hologram"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.actionbar.slot")) { save("koths." + id + ".actionbar.enabled", !koth.actionbar().enabled()); messages.send(player, "general.saved", "setting", "actionbar"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.team-mode.slot")) { save("koths." + id + ".settings.team-mode", !koth.teamMode()); messages.send(player, "general.saved", "setting", "team mode"); openKoth(player, id); }
        else if (slot == gui.getInt("koth-edit.items.world.slot")) openWorlds(player, id);
        else if (slot == gui.getInt("koth-edit.items.delete.slot")) openConfirmDelete(player, id);
        else if (slot == gui.getInt("koth-edit.items.back.slot")) openKoths(player, 0, "");
    }

    /**
     * Each feature is matched against the same slot openSettings drew it on; the first match flips
     * the feature, saves, and redraws the page.
     */
    private void clickSettings(Player player, int slot) {
        for (int i = 0; i < SETTINGS_FEATURES.length; i++) {
            String feature = SETTINGS_FEATURES[i];
            // The same default slot as openSettings, so a toggle without a configured slot is
            // clicked where it is drawn.
            if (slot == gui.getInt("settings.items." + feature + ".slot", 10 + i)) {
                // The inverse of the effective value is written, so a feature that is missing from
                // the config, and so counts as enabled, is saved as false on the first click.
                save("features." + feature, !plugin.getConfig().getBoolean("features." + feature, true));
                messages.send(player, "general.saved", "setting", feature);
                openSettings(player);
                return;
            }
        }
        if (slot == gui.getInt("settings.back.slot")) openMain(player);
    }

    /**
     * Same slot-to-index paging as clickKoths, applied to the sorted schedules.
     */
    private void clickSchedules(Player player, EditorHolder holder, int slot) {
        List<KothSchedule> entries = sortedSchedules();
        int pageIndex = clampBrowserPage(holder.pageIndex(), entries.size());
        if (slot >= 0 && slot < BROWSER_PAGE_SIZE) {
            int index = pageIndex * BROWSER_PAGE_SIZE + slot;
            if (index >= 0 && index < entries.size()) openSchedule(player, entries.get(index).id());
            return;
        }
        if (slot == gui.getInt("schedules.items.add.slot")) prompt(player, "schedule name", "letters, numbers, - or _", input -> {
            if (!TextUtil.validId(input)) { messages.send(player, "editor.invalid-name"); openSchedules(player, pageIndex); return; }
            String id = TextUtil.id(input);
            if (config.schedules().containsKey(id)) { messages.send(player, "editor.already-exists", "entry", id); openSchedules(player, pageIndex); return; }
            // A new schedule starts enabled, not random, with no KOTHs and the cron "0 18 * * *"
            // (minute 0, hour 18, every day).
            saveScheduleValues(id, Map.of("enabled", true, "random", false, "cron", "0 18 * * *", "koths", List.of()));
            messages.send(player, "editor.added", "entry", id);
            openSchedule(player, id);
        }, () -> openSchedules(player, pageIndex));
        else if (slot == gui.getInt("schedules.items.previous.slot") && pageIndex > 0) openSchedules(player, pageIndex - 1);
        else if (slot == gui.getInt("schedules.items.next.slot") && hasNextBrowserPage(entries.size(), pageIndex)) openSchedules(player, pageIndex + 1);
        else if (slot == gui.getInt("schedules.items.back.slot")) openMain(player);
    }

    private void clickScheduleEdit(Player player, String id, int slot) {
        KothSchedule schedule = config.schedules().get(id.toLowerCase(Locale.ROOT));
        if (schedule == null) { messages.send(player, "editor.invalid-schedule", "schedule", id); openSchedules(player); return; }
        // The save path uses the id stored in the holder, while the lookup above uses its
        // lower-cased form.
        if (slot == gui.getInt("schedule-edit.items.toggle.slot")) { save("schedules." + id + ".enabled", !schedule.enabled()); messages.send(player, "general.saved", "setting", "schedule enabled"); openSchedule(player, id); }
        else if (slot == gui.getInt("schedule-edit.items.cron.slot")) prompt(player, "cron", "minute hour day month weekday, ex: 0 18 * * *", input -> {
            try {
                // The expression is parsed only to validate it; any runtime exception from parsing
                // sends its message, or a generic one when it has none, and nothing is saved.
                new CronExpression(input);
                save("schedules." + id + ".cron", input.trim());
                messages.send(player, "general.saved", "setting", "cron");
            } catch (RuntimeException ex) {
                messages.send(player, "editor.invalid-cron", "error", ex.getMessage() == null ? "Invalid syntax." : ex.getMessage());
            }
            openSchedule(player, id);
        }, () -> openSchedule(player, id));
        else if (slot == gui.getInt("schedule-edit.items.random.slot")) { save("schedules." + id + ".random", !schedule.random()); messages.send(player, "general.saved", "setting", "random KOTH"); openSchedule(player, id); }
        else if (slot == gui.getInt("schedule-edit.items.koths.slot")) prompt(player, "scheduled KOTHs", "ids separated by commas, or clear", input -> {
            try {
                // An unknown or malformed id throws, and the exception message is the rejected
                // text, which goes into the invalid-koth message; nothing is saved on failure.
                List<String> koths = parseScheduleKoths(input);
                save("schedules." + id + ".koths", koths);
                messages.send(player, "general.saved", "setting", "scheduled KOTHs");
            } catch (IllegalArgumentException ex) {
                messages.send(player, "general.invalid-koth", "koth", ex.getMessage());
            }
            openSchedule(player, id);
        }, () -> openSchedule(player, id));
        else if (slot == gui.getInt("schedule-edit.items.back.slot")) openSchedules(player);
    }

    private List<KothSchedule> sortedSchedules() {
        return config.schedules().values().stream().sorted(Comparator.comparing(KothSchedule::id)).toList();
    }

    private List<String> parseScheduleKoths(String input) {
        String normalized = input == null ? "" : input.trim();
        // A blank answer, "clear" or "none" (any case) gives an empty list, which removes every
        // KOTH from the schedule.
        if (normalized.isBlank() || normalized.equalsIgnoreCase("clear") || normalized.equalsIgnoreCase("none")) return List.of();
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        // Commas and semicolons both separate ids; "a, b;a" yields [a, b] because the set keeps
        // first-seen order and drops repeats.
        for (String part : normalized.split("[,;]")) {
            String raw = part.trim();
            if (raw.isBlank()) continue;
            String kothId = TextUtil.id(raw);
            // The raw text must be a valid id and its normalised form must name an existing KOTH;
            // the first part that fails stops the whole parse.
            if (!TextUtil.validId(raw) || kothManager.koth(kothId) == null) {
                throw new IllegalArgumentException(raw);
            }
            ids.add(kothId);
        }
        // Returns an unmodifiable copy in insertion order, which save writes as-is.
        return List.copyOf(ids);
    }

    private String joinedKoths(KothSchedule schedule) {
        return schedule.koths().isEmpty() ? "None" : String.join(", ", schedule.koths());
    }

    private String scheduleMode(KothSchedule schedule) {
        return schedule.random() ? "Pick one random listed KOTH" : "Start every listed KOTH";
    }

    private String nextScheduleText(KothSchedule schedule) {
        // A negative result from the schedule manager means no upcoming run, shown as "Never".
        int seconds = scheduleManager.secondsUntilNext(schedule.id(), null);
        return seconds < 0 ? "Never" : TimeUtil.format(seconds, config.timerFormat());
    }

    private String enabledText(boolean enabled) {
        return enabled ? "Enabled" : "Disabled";
    }

    /**
     * Names that need special wording are listed; any other feature is capitalised as one word.
     */
    private String featureDisplayName(String feature) {
        return switch (feature) {
            case "starter-items" -> "Starter Items";
            case "scoreboards" -> "Scoreboards";
            case "bossbars" -> "Bossbars";
            case "holograms" -> "Holograms";
            case "webhooks" -> "Discord Webhooks";
            case "placeholderapi" -> "PlaceholderAPI";
            case "team-hooks" -> "Team Hooks";
            default -> capitalize(feature);
        };
    }

    private String capitalize(String input) {
        if (input == null || input.isBlank()) return "";
        // Only the first letter is upper-cased and the rest is lower-cased, so "schedules" becomes
        // "Schedules" and "filter" becomes "Filter".
        return input.substring(0, 1).toUpperCase(Locale.ROOT) + input.substring(1).toLowerCase(Locale.ROOT);
    }

    private String enabledColor(boolean enabled) {
        return enabled ? "&#3ecf8e" : "&#ff5d73";
    }

    private void clickWorlds(Player player, String id, int slot) {
        // Back is checked first, with slot 49 as its default, so it works even when the world list
        // is short.
        if (slot == gui.getInt("worlds.back.slot", 49)) { openKoth(player, id); return; }
        List<World> worlds = Bukkit.getWorlds();
        // A slot past the drawn worlds or past the entry area does nothing.
        if (slot < 0 || slot >= BROWSER_PAGE_SIZE || slot >= worlds.size()) return;
        KothConfig koth = kothManager.koth(id);
        // An unknown KOTH, or a zone that is not valid, returns to the KOTH page without changes.
        if (koth == null || !koth.zone().valid()) { openKoth(player, id); return; }
        World world = worlds.get(slot);
        // Both corners are cloned so the loaded KothConfig is not mutated; only their world
        // changes and the coordinates stay, for example (10,64,10) in world A becomes (10,64,10)
        // in world B.
        Location first = koth.zone().first().clone();
        Location second = koth.zone().second().clone();
        first.setWorld(world);
        second.setWorld(world);
        saveKothValues(id, Map.of("zone.location1", LocationUtil.serialize(first), "zone.location2", LocationUtil.serialize(second)));
        messages.send(player, "editor.world-selected", "world", world.getName());
        openKoth(player, id);
    }

    private void clickConfirm(Player player, String id, int slot) {
        // Deletion goes through the KOTH manager rather than save, then the browser reopens from
        // the first page.
        if (slot == gui.getInt("confirm-delete.items.confirm.slot")) { kothManager.delete(id); messages.send(player, "editor.deleted", "entry", id); openKoths(player, 0, ""); }
        else if (slot == gui.getInt("confirm-delete.items.cancel.slot")) openKoth(player, id);
    }

    private void promptTime(Player player, String id, String field, String path) {
        // The number dialog is chosen here directly; TimeUtil.parseSeconds reads the answer, and
        // an IllegalArgumentException from it sends the invalid-time message without saving.
        prompt(player, "editor-number-input", field, "300, 10h, 1h30m, or -1", input -> {
            try {
                save(path, TimeUtil.parseSeconds(input));
                messages.send(player, "general.saved", "setting", field);
            } catch (IllegalArgumentException ex) {
                messages.send(player, "general.invalid-time");
            }
            openKoth(player, id);
        }, () -> openKoth(player, id));
    }

    private void prompt(Player player, String field, String format, Consumer<String> callback, Runnable cancel) {
        // The dialog kind is derived from the field and format text, so callers only describe the
        // value they want.
        prompt(player, dialogId(field, format), field, format, callback, cancel);
    }

    private void prompt(Player player, String dialogId, String field, String format, Consumer<String> callback, Runnable cancel) {
        // The prompt's body text is built from the field, for example "Enter display name.";
        // callback gets the answer and cancel runs when the player backs out.
        InputPrompt prompt = new InputPrompt(dialogId, field, "Enter " + field + ".", "Value", "", format, 192);
        inputGuiService.openInput(player, prompt, callback, cancel);
    }

    // Numeric-looking prompts get the number dialog, everything else the text dialog.
    private String dialogId(String field, String format) {
        String lower = (field + " " + format).toLowerCase(Locale.ROOT);
        // For example "minimum players" with "whole number" contains "number" and gets the number
        // dialog, while "display name" with "text with colors" gets the text dialog.
        if (lower.contains("number") || lower.contains("players") || lower.contains("time") || lower.contains("seconds")) return "editor-number-input";
        return "editor-text-input";
    }

    private void save(String path, Object value) {
        // Every single-value edit writes one config path and then reloads, so the page reopened
        // after a save reads the new value.
        config.set(path, value);
        reloadAfterSave();
    }

    private void saveKothValues(String id, Map<String, Object> values) {
        config.setKothValues(id, values);
        reloadAfterSave();
    }

    private void saveScheduleValues(String id, Map<String, Object> values) {
        config.setScheduleValues(id, values);
        reloadAfterSave();
    }

    /**
     * The KOTH manager reloads before the schedule manager; integrations are refreshed only when
     * the plugin is the FoKoTH main class.
     */
    private void reloadAfterSave() {
        kothManager.reload();
        scheduleManager.reload();
        if (plugin instanceof FoKoTH foKoTH) foKoTH.refreshIntegrations();
    }

    /**
     * A missing size key falls back to the size in code, and the title goes through the message
     * formatter so colour codes work.
     */
    private int size(String path, int fallback) { return gui.getInt(path + ".size", fallback); }
    private String title(String path, String fallback) { return messages.format(gui.getString(path, fallback)); }
    private void fill(Inventory inv, String path) { ItemStack filler = guiItem(path, Map.of(), Material.GRAY_STAINED_GLASS_PANE); for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler); }

    /**
     * Fills every slot with a plain grey pane named " ", without reading editor.yml.
     */
    private void fillRaw(Inventory inv) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);
    }

    private void set(Inventory inv, String path, Map<String, String> tokens) {
        // A missing slot gives -1, and slots outside the inventory are skipped, so an item with no
        // slot or a bad slot is simply not drawn.
        int slot = gui.getInt(path + ".slot", -1);
        if (slot >= 0 && slot < inv.getSize()) inv.setItem(slot, guiItem(path, tokens, Material.STONE));
    }

    private ItemStack guiItem(String path, Map<String, String> tokens, Material fallback) {
        ConfigurationSection section = gui.getConfigurationSection(path);
        // Tokens are applied to the material name before matching, so a material such as
        // "{starter_material}" can change with the KOTH; an unknown name falls back to the given
        // material.
        Material material = Material.matchMaterial(section == null ? fallback.name() : apply(section.getString("material", fallback.name()), tokens));
        if (material == null) material = fallback;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // With no section in editor.yml the item is returned bare, with the fallback material and
        // no name or lore.
        if (meta == null || section == null) return item;
        // The name defaults to the material's enum name when the section sets none; each lore line
        // is filled with tokens and formatted separately.
        meta.setDisplayName(messages.format(apply(section.getString("name", material.name()), tokens)));
        List<String> lore = new ArrayList<>();
        for (String line : section.getStringList("lore")) lore.add(messages.format(apply(line, tokens)));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private String apply(String input, Map<String, String> tokens) {
        String out = input == null ? "" : input;
        // Each {key} is replaced literally, in map order; placeholders with no matching token stay
        // in the text unchanged.
        for (Map.Entry<String, String> entry : tokens.entrySet()) out = out.replace("{" + entry.getKey() + "}", entry.getValue());
        return out;
    }
}
