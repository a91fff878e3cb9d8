/*
 * Runs one live king-of-the-hill round. Each tick picks a single contender standing in the zone
 * and either advances a capture timer or adds a point to that player's (or team's) score, then
 * refreshes the boss bar, action bar, holograms and sidebar scoreboards. start() is called once
 * before ticking, and each tick counts as one second of elapsed time. A win or a timeout leads
 * into stop(), which sets a flag so later ticks and stops do nothing, then removes every display.
 * Events, commands, broadcasts and webhooks fire at each phase, and all of them use the
 * placeholder map built from the current state.
 */
package me.norrerio.foKoTH.koth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.norrerio.foKoTH.api.event.FoKothCaptureEndEvent;
import me.norrerio.foKoTH.api.event.FoKothCaptureStartEvent;
import me.norrerio.foKoTH.api.event.FoKothCapturedEvent;
import me.norrerio.foKoTH.api.event.FoKothGainScoreEvent;
import me.norrerio.foKoTH.api.event.FoKothStartEvent;
import me.norrerio.foKoTH.api.event.FoKothStopEvent;
import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.config.ItemDefinition;
import me.norrerio.foKoTH.config.KothConfig;
import me.norrerio.foKoTH.hook.TeamService;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.storage.JdbcUserDataStore;
import me.norrerio.foKoTH.util.TimeUtil;
import me.norrerio.foKoTH.webhook.WebhookService;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public final class ActiveKoth {

	private final JavaPlugin plugin;
	private final MessageService messages;
	private final ConfigService configService;
	private final JdbcUserDataStore userData;
	private final TeamService teamService;
	private final WebhookService webhookService;

	private KothConfig config;
	private final Player starter;
	private final long startedAtMillis = System.currentTimeMillis();
	/**
	 * UUID of whoever holds the zone now, or null. It is resolved through Bukkit.getPlayer on each
	 * use, so a capturer who logs off reads as no capturer.
	 */
	private UUID capturer;
	/**
	 * Seconds held in CAPTURE mode. Only loss of capture with captureEndResetTime resets it;
	 * otherwise it carries over to the next capturer.
	 */
	private int captureProgress;
	private int elapsed;
	/**
	 * Value of elapsed when the last capture-status broadcast went out; starts at 0.
	 */
	private int lastStatusBroadcast;
	private boolean stopped;

	/**
	 * Points per score key: a lowercased team key in team mode, otherwise the player's UUID
	 * string.
	 */
	private final Map<String, Integer> scores = new HashMap<>();
	/**
	 * Last online player who scored for each key. Rankings and rewards name this player, so a team
	 * is represented by its latest scorer.
	 */
	private final Map<String, UUID> scoreRepresentatives = new HashMap<>();
	/**
	 * Cached descending ranking of scores; rankingsDirty marks it stale after any point is added.
	 */
	private List<Map.Entry<String, Integer>> rankedScores = List.of();
	private boolean rankingsDirty = true;

	private final BossBar bossBar;
	/**
	 * One text display per configured hologram line, in line order; index i matches line i.
	 */
	private final List<TextDisplay> holograms = new ArrayList<>();
	/**
	 * Scoreboard each viewer had before this round showed its own. It is saved only once per
	 * viewer and given back when they leave view or the round ends.
	 */
	private final Map<UUID, Scoreboard> previousScoreboards = new HashMap<>();
	private final Set<UUID> scoreboardViewers = new HashSet<>();

	public ActiveKoth(JavaPlugin plugin, MessageService messages, ConfigService configService,
	        JdbcUserDataStore userData, TeamService teamService, WebhookService webhookService, KothConfig config,
	        Player starter) {
		this.plugin = plugin;
		this.messages = messages;
		this.configService = configService;
		this.userData = userData;
		this.teamService = teamService;
		this.webhookService = webhookService;
		this.config = config;
		this.starter = starter;
		// Color and style are fixed here from the starting config; updateConfig later does not
		// change them.
		this.bossBar = Bukkit.createBossBar("", config.bossbar().color(), config.bossbar().style());
	}

	/**
	 * Start commands run with no player, so %player% is left as written, and the broadcast key
	 * depends on whether a starter was given.
	 */
	public void start() {
		Bukkit.getPluginManager().callEvent(new FoKothStartEvent(config.id()));
		runCommands(config.startCommands(), null);
		broadcast(starter == null ? "start" : "started-with-starter");
		webhook("start");
		spawnHologram();
	}

	public void tick() {
		if (stopped) {
			return;
		}

		// elapsed advances before the mode step, so a round with maxTimeSeconds 300 reaches its
		// limit on the 300th tick.
		elapsed++;
		Player contender = contender();

		if (config.mode() == KothMode.CAPTURE) {
			tickCapture(contender);
		} else {
			tickScore(contender);
		}

		// The mode step may already have won the round and called stop(), which removed the
		// displays; updating them again would re-show the boss bar and scoreboards.
		if (stopped) {
			return;
		}

		updateDisplays();

		// A negative maxTimeSeconds means no time limit. At the limit, CAPTURE mode with
		// endRewardCapturer hands the win to whoever holds the zone, SCORE mode to the top-ranked
		// key whose representative is online, and anything else times out.
		if (config.maxTimeSeconds() >= 0 && elapsed >= config.maxTimeSeconds()) {
			if (config.mode() == KothMode.CAPTURE && config.endRewardCapturer() && currentCapturer() != null) {
				completeWin(currentCapturer());
			} else if (config.mode() == KothMode.SCORE && topPlayer(1) != null) {
				completeWin(topPlayer(1));
			} else {
				timeout();
			}
		}
	}

	/**
	 * Later ticks read the new config, but the boss bar color and style and the holograms already
	 * spawned stay as they were built.
	 */
	public void updateConfig(KothConfig config) {
		this.config = config;
	}

	/**
	 * Runs at most once because of the stopped flag. End commands receive the current capturer,
	 * which after completeWin is the winner.
	 */
	public void stop(boolean naturalEnd, boolean sendBroadcast) {
		if (stopped) {
			return;
		}

		stopped = true;
		if (sendBroadcast) {
			broadcast(naturalEnd ? "out-of-time" : "stop");
		}

		runCommands(config.endCommands(), currentCapturer());
		Bukkit.getPluginManager().callEvent(new FoKothStopEvent(config.id(), naturalEnd));
		webhook("stop");
		cleanupDisplays();
	}

	public boolean stopped() {
		return stopped;
	}

	public KothConfig config() {
		return config;
	}

	public Player currentCapturer() {
		return capturer == null ? null : Bukkit.getPlayer(capturer);
	}

	/**
	 * Only the death of the current capturer matters. The next tick's contender check may then
	 * start a new capture.
	 */
	public void handleDeath(Player player) {
		if (player == null || capturer == null || !capturer.equals(player.getUniqueId())) {
			return;
		}

		endCapture(player);
		if (config.captureEndResetTime()) {
			captureProgress = 0;
		}
		updateDisplays();
	}

	/**
	 * Goes through scoreKey, so in team mode this is the team's shared total, not the player's own
	 * points.
	 */
	public int score(Player player) {
		return scores.getOrDefault(scoreKey(player), 0);
	}

	/**
	 * Builds a fresh map on every call. Several keys are stored under more than one spelling so
	 * templates in either case style resolve.
	 */
	public Map<String, String> placeholders(Player viewer) {
		Location center = config.zone().center();
		Player current = currentCapturer();
		String team = current == null ? "" : teamService.teamName(current);
		// maxTimeLeft is -1 when the round has no time limit.
		int maxTimeLeft = maxTimeLeft();
		int timeLeft = timeLeft();

		Map<String, String> map = new LinkedHashMap<>();
		map.put("name", config.id());
		map.put("displayName", config.displayName());
		map.put("displayname", config.displayName());
		map.put("display_name", config.displayName());
		map.put("active", "true");
		map.put("world", center == null ? "" : center.getWorld().getName());
		map.put("x", center == null ? "0" : String.valueOf(center.getBlockX()));
		map.put("y", center == null ? "0" : String.valueOf(center.getBlockY()));
		map.put("z", center == null ? "0" : String.valueOf(center.getBlockZ()));
		map.put("capturer",
		        current == null ? messages.raw("placeholders.none", "None") : teamService.display(current));
		map.put("capturer_raw",
		        current == null ? messages.raw("placeholders.none", "None") : current.getName());
		map.put("capturer_name", current == null ? "" : current.getName());
		map.put("capturer_team", team);
		map.put("capturer_team_name", team);

		map.put("maxTime", String.valueOf(config.maxTimeSeconds()));
		map.put("maxtime", String.valueOf(config.maxTimeSeconds()));
		map.put("maxTime_formatted", TimeUtil.format(config.maxTimeSeconds(), configService.timerFormat()));
		map.put("maxtime_formatted", TimeUtil.format(config.maxTimeSeconds(), configService.timerFormat()));

		map.put("maxTimeLeft", String.valueOf(maxTimeLeft));
		map.put("maxtimeleft", String.valueOf(maxTimeLeft));
		map.put("maxTimeLeft_formatted", TimeUtil.format(maxTimeLeft, configService.timerFormat()));
		map.put("maxtimeleft_formatted", TimeUtil.format(maxTimeLeft, configService.timerFormat()));

		map.put("timeTaken", String.valueOf(elapsed));
		map.put("timetaken", String.valueOf(elapsed));
		map.put("timeTaken_formatted", TimeUtil.format(elapsed, configService.timerFormat()));
		map.put("timetaken_formatted", TimeUtil.format(elapsed, configService.timerFormat()));

		map.put("time", String.valueOf(config.captureTimeSeconds()));
		map.put("time_formatted", TimeUtil.format(config.captureTimeSeconds(), configService.timerFormat()));
		map.put("timeLeft", String.valueOf(timeLeft));
		map.put("timeleft", String.valueOf(timeLeft));
		map.put("timeLeft_formatted", TimeUtil.format(timeLeft, configService.timerFormat()));
		map.put("timeleft_formatted", TimeUtil.format(timeLeft, configService.timerFormat()));

		// The score depends on the viewer, which is why scoreboards and reward commands build this
		// map per player.
		map.put("score", viewer == null ? "0" : String.valueOf(score(viewer)));
		map.put("starter", starter == null ? "" : starter.getName());
		List<Map.Entry<String, Integer>> rankings = rankingEntries();
		// Always fills ten ranking slots. Missing places, or places whose representative is
		// offline, show "-" with 0 or their points.
		for (int i = 1; i <= 10; i++) {
			Map.Entry<String, Integer> entry = rankings.size() < i ? null : rankings.get(i - 1);
			Player player = entry == null ? null : playerForScoreKey(entry.getKey());
			map.put("score_" + i + "_player", player == null ? "-" : player.getName());
			map.put("score_" + i + "_points", entry == null ? "0" : String.valueOf(entry.getValue()));
		}
		return map;
	}

	/**
	 * With nobody in the zone, an existing capture ends. When a different player becomes
	 * contender, the old capture ends and the new one starts.
	 */
	private void tickCapture(Player contender) {
		Player current = currentCapturer();

		if (contender == null) {
			if (current != null) {
				endCapture(current);
				if (config.captureEndResetTime()) {
					captureProgress = 0;
				}
			}
			return;
		}

		if (current == null || !current.getUniqueId().equals(contender.getUniqueId())) {
			if (current != null) {
				endCapture(current);
				if (config.captureEndResetTime()) {
					captureProgress = 0;
				}
			}
			startCapture(contender);
		}

		// If captureEndResetTime is off, progress keeps counting for the new holder. For example,
		// with captureTimeSeconds 60, A holds 40s and then B takes over, so B needs only 20 more
		// ticks.
		captureProgress++;

		// Runs only on ticks with a contender. With an interval of 10, the status is sent at
		// elapsed 10, 20 and so on while someone holds.
		if (elapsed - lastStatusBroadcast >= configService.captureBroadcastEverySeconds()) {
			lastStatusBroadcast = elapsed;
			broadcast("capture-status");
		}

		// Checked after the increment, so a 60-second capture wins on the 60th held tick.
		if (captureProgress >= config.captureTimeSeconds()) {
			completeWin(contender);
		}
	}

	/**
	 * SCORE mode gives one point per tick to the contender's key. Capture start and end still fire
	 * events and broadcasts, but captureProgress is untouched.
	 */
	private void tickScore(Player contender) {
		Player current = currentCapturer();

		if (contender == null) {
			if (current != null) {
				endCapture(current);
			}
			return;
		}

		if (current == null || !current.getUniqueId().equals(contender.getUniqueId())) {
			if (current != null) {
				endCapture(current);
			}
			startCapture(contender);
		}

		String key = scoreKey(contender);
		// merge returns the new total, which goes into the gain event and the win check.
		int score = scores.merge(key, 1, Integer::sum);
		scoreRepresentatives.put(key, contender.getUniqueId());
		rankingsDirty = true;

		Bukkit.getPluginManager().callEvent(new FoKothGainScoreEvent(config.id(), contender, score));

		// captureTimeSeconds acts as the target score here. Zero or less means the round is only
		// decided at the time limit.
		if (config.captureTimeSeconds() > 0 && score >= config.captureTimeSeconds()) {
			completeWin(contender);
		}
	}

	/**
	 * Among all eligible players, the one whose name sorts first ignoring case is the contender,
	 * so only one player progresses even when several share the zone. For example, "alex" beats
	 * "Bob".
	 */
	private Player contender() {
		Player best = null;
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (!canContest(player)) {
				continue;
			}

			if (best == null || player.getName().compareToIgnoreCase(best.getName()) < 0) {
				best = player;
			}
		}
		return best;
	}

	/**
	 * Dead, spectating, invalid or out-of-zone players cannot contest.
	 */
	private boolean canContest(Player player) {
		return player != null && player.isOnline() && player.isValid() && !player.isDead()
		        && player.getGameMode() != GameMode.SPECTATOR && config.zone().contains(player);
	}

	private void startCapture(Player player) {
		capturer = player.getUniqueId();
		Bukkit.getPluginManager().callEvent(new FoKothCaptureStartEvent(config.id(), player));
		runCommands(config.captureStartCommands(), player);
		broadcast("capture-start");
		webhook("capture-start");
	}

	private void endCapture(Player player) {
		Bukkit.getPluginManager().callEvent(new FoKothCaptureEndEvent(config.id(), player));
		runCommands(config.captureEndCommands(), player);
		broadcast("capture-lost");
		webhook("capture-end");
		capturer = null;
	}

	/**
	 * The "captured" broadcast is sent here, and stop is told not to broadcast, so winners never
	 * also see an out-of-time message. The winner is recorded as the capturer first, so the
	 * broadcast, webhook and end commands name them.
	 */
	private void completeWin(Player player) {
		capturer = player.getUniqueId();
		String team = teamService.teamName(player);
		Bukkit.getPluginManager().callEvent(new FoKothCapturedEvent(config.id(), player, team));
		// The win is stored with the mode's enum name alongside the team name.
		userData.recordWin(player, team, config.id(), config.mode().name());
		reward(player);
		broadcast("captured");
		webhook("captured");
		stop(true, false);
	}

	private void timeout() {
		stop(true, true);
	}

	/**
	 * SCORE mode spreads rewards over the ranking places; CAPTURE mode gives every reward command
	 * and item to the winner.
	 */
	private void reward(Player winner) {
		if (config.mode() == KothMode.SCORE) {
			rewardScoreCommands();
			rewardScoreItems();
		} else {
			rewardCommands(winner, config.rewardCommands());
			rewardCaptureItems(winner);
		}
	}

	/**
	 * Plain commands go to first place. Commands of the form TOP:n:command (prefix matched
	 * case-insensitively) go to place n. The split limit of 3 keeps any colons inside the command,
	 * so "TOP:2:give %player% diamond" runs "give %player% diamond" for second place.
	 */
	private void rewardScoreCommands() {
		for (String command : config.rewardCommands()) {
			if (!command.toUpperCase(Locale.ROOT).startsWith("TOP:")) {
				Player first = topPlayer(1);
				if (first != null) {
					executeCommand(command, first);
				}
				continue;
			}

			String[] split = command.split(":", 3);
			// Entries without a second colon, or with a non-numeric place, are skipped.
			if (split.length != 3) {
				continue;
			}

			try {
				Player target = topPlayer(Integer.parseInt(split[1]));
				if (target != null) {
					executeCommand(split[2], target);
				}
			} catch (NumberFormatException ignored) {
			}
		}
	}

	private void rewardCommands(Player player, List<String> commands) {
		for (String command : commands) {
			executeCommand(command, player);
		}
	}

	/**
	 * Placeholders are filled from this player's own map first, so %score% is theirs. %player% is
	 * not a map key and is replaced afterwards. The command then runs from the console with any
	 * leading slash removed.
	 */
	private void executeCommand(String command, Player player) {
		if (command == null || command.isBlank()) {
			return;
		}

		// With a null player, the map is built for no viewer, so %score% becomes 0 and %player% is
		// left in place.
		String parsed = apply(command, player);
		if (parsed.isBlank()) {
			return;
		}

		if (player != null) {
			parsed = parsed.replace("%player%", player.getName());
		}

		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed.replaceFirst("^/", ""));
	}

	/**
	 * In CAPTURE mode reward-items is a list of maps. Each map is copied into a
	 * MemoryConfiguration so ItemDefinition can read it like a section.
	 */
	private void rewardCaptureItems(Player player) {
		List<Map<?, ?>> items = config.section().getMapList("reward-items");
		for (Map<?, ?> map : items) {
			MemoryConfiguration memory = new MemoryConfiguration();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				memory.set(String.valueOf(entry.getKey()), entry.getValue());
			}
			ItemStack item = ItemDefinition.from(memory, Material.DIAMOND).build(plugin, messages,
			        placeholders(player));
			// addItem returns the stacks that did not fit, and those are dropped at the player's
			// location.
			player.getInventory().addItem(item).values()
			        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
		}
	}

	/**
	 * In SCORE mode reward-items is a section keyed by place, such as "1" or "2", each holding an
	 * item list. If it is not a section there is nothing to give.
	 */
	private void rewardScoreItems() {
		ConfigurationSection section = config.section().getConfigurationSection("reward-items");
		if (section == null) {
			return;
		}

		for (String key : section.getKeys(false)) {
			try {
				// Non-numeric keys and places with no online representative are skipped.
				Player player = topPlayer(Integer.parseInt(key));
				if (player == null) {
					continue;
				}

				for (Map<?, ?> map : section.getMapList(key)) {
					MemoryConfiguration memory = new MemoryConfiguration();
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						memory.set(String.valueOf(entry.getKey()), entry.getValue());
					}
					ItemStack item = ItemDefinition.from(memory, Material.DIAMOND).build(plugin, messages,
					        placeholders(player));
					player.getInventory().addItem(item).values()
					        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
				}
			} catch (NumberFormatException ignored) {
			}
		}
	}

	private void runCommands(List<String> commands, Player player) {
		for (String command : commands) {
			executeCommand(command, player);
		}
	}

	private void broadcast(String key) {
		// A per-round override takes priority over the message file. A blank template, including a
		// missing message, turns that broadcast off.
		String override = config.broadcastOverrides().get(key);
		String template = override == null ? messages.raw("broadcasts." + key, "") : override;
		if (template.isBlank()) {
			return;
		}

		// Placeholders come from the current capturer, which completeWin sets to the winner before
		// the captured broadcast.
		String message = messages.format(apply(template, placeholders(currentCapturer())));
		Location center = config.zone().center();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (canView(player, config.broadcastDistance(), center)) {
				player.sendMessage(message);
			}
		}
		// Logged to the console even when no online player is in range.
		plugin.getLogger().info(ChatColor.stripColor(message));
	}

	private void webhook(String key) {
		// Sends nothing unless webhooks are enabled; the round's own webhook section and the event
		// key go with the placeholders.
		if (configService.features().webhooks()) {
			webhookService.send(configService.discordWebhook(), config.section().getConfigurationSection("webhook"),
			        key, placeholders(currentCapturer()));
		}
	}

	private void spawnHologram() {
		if (!configService.features().holograms() || !config.hologram().enabled() || !config.zone().valid()) {
			return;
		}

		Location base = config.zone().center().add(config.hologram().offsetX(), config.hologram().offsetY(),
		        config.hologram().offsetZ());
		for (int i = 0; i < config.hologram().lines().size(); i++) {
			Location loc = base.clone().subtract(0.0D, i * config.hologram().lineHeight(), 0.0D);
			try {
				TextDisplay display = loc.getWorld().spawn(loc, TextDisplay.class);
				display.setBillboard(Display.Billboard.CENTER);
				display.setPersistent(false);
				display.setSeeThrough(true);
				holograms.add(display);
			} catch (Throwable ignored) {
				break;
			}
		}
	}

	private void updateDisplays() {
		updateBossBar();
		updateActionbar();
		updateHologram();
		updateScoreboards();
	}

	/**
	 * Shown only while someone holds the zone; it is resent every tick to everyone in range.
	 */
	private void updateActionbar() {
		if (!config.actionbar().enabled() || currentCapturer() == null) {
			return;
		}

		String message = messages.format(apply(config.actionbar().message(), placeholders(currentCapturer())));
		if (message.isBlank()) {
			return;
		}

		Location center = config.zone().center();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (canView(player, config.actionbar().viewDistance(), center)) {
				player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
			}
		}
	}

	/**
	 * Membership is recomputed each tick, so players who walk out of view range are removed from
	 * the bar.
	 */
	private void updateBossBar() {
		if (!configService.features().bossbars() || !config.bossbar().enabled()) {
			bossBar.removeAll();
			return;
		}
		if (config.bossbar().onlyShowWhenCapturing() && currentCapturer() == null) {
			bossBar.removeAll();
			return;
		}

		bossBar.setTitle(messages.format(apply(config.bossbar().name(), placeholders(currentCapturer()))));
		// progress() is already clamped to 0..1.
		bossBar.setProgress(progress());

		Location center = config.zone().center();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (canView(player, config.bossbar().viewDistance(), center)) {
				bossBar.addPlayer(player);
			} else {
				bossBar.removePlayer(player);
			}
		}
	}

	private void updateHologram() {
		if (holograms.isEmpty()) {
			return;
		}

		List<String> lines = config.hologram().lines();
		Map<String, String> placeholders = placeholders(currentCapturer());
		for (int i = 0; i < holograms.size() && i < lines.size(); i++) {
			holograms.get(i).setText(messages.format(apply(lines.get(i), placeholders)));
		}
	}

	/**
	 * Each viewer gets a brand-new board every tick, rendered with their own placeholders so
	 * per-player values such as %score% differ.
	 */
	private void updateScoreboards() {
		if (!configService.features().scoreboards() || !config.scoreboard().enabled()) {
			clearScoreboards();
			return;
		}
		if (config.scoreboard().onlyShowWhenCapturing() && currentCapturer() == null) {
			clearScoreboards();
			return;
		}

		Set<UUID> visibleNow = new HashSet<>();
		Location center = config.zone().center();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (!canView(player, config.scoreboard().viewDistance(), center)) {
				continue;
			}

			visibleNow.add(player.getUniqueId());
			// putIfAbsent keeps the board the player had before their first view; later ticks
			// would otherwise save this round's own board.
			previousScoreboards.putIfAbsent(player.getUniqueId(), player.getScoreboard());
			Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
			Map<String, String> placeholders = placeholders(player);
			Objective objective = board.registerNewObjective("fokoth", "dummy",
			        messages.format(apply(config.scoreboard().title(), placeholders)));
			objective.setDisplaySlot(DisplaySlot.SIDEBAR);

			List<String> lines = config.scoreboard().lines();
			// Scores count down from the line count, so the sidebar's highest-first order shows
			// lines in their configured order.
			int score = lines.size();
			Set<String> used = new HashSet<>();
			for (String line : lines) {
				String entry = messages.format(apply(line, placeholders));
				// Sidebar entries must be unique, so duplicates get invisible reset codes appended
				while (!used.add(entry)) {
					entry += ChatColor.RESET;
				}
				objective.getScore(entry).setScore(score--);
			}
			player.setScoreboard(board);
		}

		// Players who saw the board last tick but are now out of range get their saved board back.
		for (UUID uuid : new HashSet<>(scoreboardViewers)) {
			if (!visibleNow.contains(uuid)) {
				restoreScoreboard(uuid);
			}
		}
		scoreboardViewers.clear();
		scoreboardViewers.addAll(visibleNow);
	}

	private void clearScoreboards() {
		for (UUID uuid : new HashSet<>(scoreboardViewers)) {
			restoreScoreboard(uuid);
		}
		scoreboardViewers.clear();
	}

	/**
	 * The saved board is dropped even if the player is offline, so a returning player is not
	 * restored to it.
	 */
	private void restoreScoreboard(UUID uuid) {
		Player player = Bukkit.getPlayer(uuid);
		Scoreboard previous = previousScoreboards.remove(uuid);
		if (player != null && previous != null) {
			player.setScoreboard(previous);
		}
	}

	/**
	 * Called only from stop(). It removes the bar, the holograms and this round's scoreboards.
	 */
	private void cleanupDisplays() {
		bossBar.removeAll();
		for (TextDisplay display : holograms) {
			display.remove();
		}
		holograms.clear();
		clearScoreboards();
	}

	// distance 0 means everywhere, negative means the whole world of the zone
	private boolean canView(Player player, int distance, Location center) {
		// Without a zone center nobody can view anything, even with distance 0.
		if (center == null) {
			return false;
		}
		if (distance == 0) {
			return true;
		}
		if (!player.getWorld().equals(center.getWorld())) {
			return false;
		}
		if (distance < 0) {
			return true;
		}
		// Compares squared distances. A range of 50 shows to players within 2500 squared blocks of
		// the center.
		double range = distance;
		return player.getLocation().distanceSquared(center) <= range * range;
	}

	private String apply(String template, Player viewer) {
		return apply(template, placeholders(viewer));
	}

	/**
	 * Each key is replaced in both %key% and {key} form; a null template becomes an empty string.
	 */
	private String apply(String template, Map<String, String> map) {
		String out = template == null ? "" : template;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			out = out.replace("%" + entry.getKey() + "%", entry.getValue());
			out = out.replace("{" + entry.getKey() + "}", entry.getValue());
		}
		return out;
	}

	/**
	 * CAPTURE mode gives the seconds still to hold. SCORE mode with a target gives the points the
	 * leader still needs; for example, target 100 with leader 70 gives 30. Otherwise it falls back
	 * to the time limit.
	 */
	private int timeLeft() {
		if (config.mode() == KothMode.CAPTURE) {
			return Math.max(0, config.captureTimeSeconds() - captureProgress);
		}
		if (config.captureTimeSeconds() > 0) {
			return Math.max(0, config.captureTimeSeconds() - bestScore());
		}
		return maxTimeLeft();
	}

	private int maxTimeLeft() {
		return config.maxTimeSeconds() < 0 ? -1 : Math.max(0, config.maxTimeSeconds() - elapsed);
	}

	/**
	 * Fraction shown on the boss bar. For example, 15 held seconds of a 60-second capture is 0.25.
	 * Without a target it tracks elapsed against the time limit, and the result is clamped to
	 * 0..1.
	 */
	private double progress() {
		double value;
		if (config.mode() == KothMode.CAPTURE) {
			value = config.captureTimeSeconds() <= 0 ? 0.0D : captureProgress / (double) config.captureTimeSeconds();
		} else if (config.captureTimeSeconds() > 0) {
			value = bestScore() / (double) config.captureTimeSeconds();
		} else {
			value = config.maxTimeSeconds() <= 0 ? 0.0D : elapsed / (double) config.maxTimeSeconds();
		}
		return Math.max(0.0D, Math.min(1.0D, value));
	}

	/**
	 * With team mode on and a non-blank team name, teammates share one key, and team names
	 * differing only in case count as the same team.
	 */
	private String scoreKey(Player player) {
		String team = config.teamMode() ? teamService.teamName(player) : "";
		if (!team.isBlank()) {
			return "TEAM:" + team.toLowerCase(Locale.ROOT);
		}
		return player.getUniqueId().toString();
	}

	/**
	 * Places are 1-based. Out-of-range places or an offline representative give null.
	 */
	private Player topPlayer(int placement) {
		if (placement <= 0) {
			return null;
		}

		List<Map.Entry<String, Integer>> entries = rankingEntries();
		if (entries.size() < placement) {
			return null;
		}
		return playerForScoreKey(entries.get(placement - 1).getKey());
	}

	/**
	 * Places are 1-based; missing places score 0.
	 */
	private int topScore(int placement) {
		if (placement <= 0) {
			return 0;
		}
		List<Map.Entry<String, Integer>> entries = rankingEntries();
		return entries.size() < placement ? 0 : entries.get(placement - 1).getValue();
	}

	private int bestScore() {
		List<Map.Entry<String, Integer>> entries = rankingEntries();
		return entries.isEmpty() ? 0 : entries.get(0).getValue();
	}

	private Player playerForScoreKey(String key) {
		UUID uuid = scoreRepresentatives.get(key);
		return uuid == null ? null : Bukkit.getPlayer(uuid);
	}

	/**
	 * Sorted by points, highest first, and rebuilt only after a score change. Ties have no defined
	 * order, so equal scores may rank either way.
	 */
	private List<Map.Entry<String, Integer>> rankingEntries() {
		if (rankingsDirty) {
			rankedScores = scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
			        .toList();
			rankingsDirty = false;
		}
		return rankedScores;
	}
}
