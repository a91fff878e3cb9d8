/*
 * Tracks running KoTH events by lower-cased id, and each player's wand corner selection. Two
 * repeating scheduler tasks drive this state: tick advances every event and drops those that
 * report stopped, and particles outlines complete selections. start(id, ...) checks the config,
 * refuses duplicates and enforces the player minimum before it registers and starts an ActiveKoth.
 * reload and delete stop any event whose config is gone, disabled or has an invalid zone. Wand
 * clicks reach setSelection through the listener, and the same class builds and recognises the
 * wand and starter items by their persistent-data tags.
 */
package me.norrerio.foKoTH.koth;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.config.KothConfig;
import me.norrerio.foKoTH.hook.TeamService;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.storage.JdbcUserDataStore;
import me.norrerio.foKoTH.util.LocationUtil;
import me.norrerio.foKoTH.util.TimeUtil;
import me.norrerio.foKoTH.webhook.WebhookService;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class KothManager {

  public enum StartReason {COMMAND, STARTER, SCHEDULE}

  private final JavaPlugin plugin;
  private final MessageService messages;
  private final ConfigService config;
  private final JdbcUserDataStore userData;
  private final TeamService teamService;
  private final WebhookService webhookService;
  private final NamespacedKey wandKey;
  private final NamespacedKey starterKey;
  /**
   * Keys are always the lower-cased id. Entries are removed by stop and by tick once an event
   * reports stopped.
   */
  private final Map<String, ActiveKoth> active = new HashMap<>();
  /**
   * Entries are created lazily by selection and are dropped by particles once the player is
   * offline.
   */
  private final Map<UUID, Selection> selections = new HashMap<>();

  private BukkitTask tickTask;
  private BukkitTask particleTask;
  public KothManager(JavaPlugin plugin, MessageService messages, ConfigService config, JdbcUserDataStore userData, TeamService teamService, WebhookService webhookService) {
    this.plugin = plugin; this.messages = messages; this.config = config; this.userData = userData; this.teamService = teamService; this.webhookService = webhookService;
    this.wandKey = new NamespacedKey(plugin, "wand");
    this.starterKey = new NamespacedKey(plugin, "starter");
  }

  public void start() {
    // A 20-tick delay and period run both tasks about once per second on the main thread.
    // shutdownTasks cancels them.
    tickTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    particleTask = Bukkit.getScheduler().runTaskTimer(plugin, this::particles, 20L, 20L);
  }

  public void reload() {
    // Iterating over a copied key array lets stop remove entries mid-loop without a
    // ConcurrentModificationException.
    for (String id : active.keySet().toArray(String[]::new)) {
      ActiveKoth event = active.get(id);
      if (event == null) continue;
      KothConfig updated = config.koth(id);
      if (updated == null || !updated.enabled() || !updated.zone().valid()) {
        stop(id, true);
        continue;
      }
      event.updateConfig(updated);
    }
  }

  public void shutdownTasks() {
    if (tickTask != null) tickTask.cancel();
    if (particleTask != null) particleTask.cancel();
  }

  public boolean start(String id, Player starter, StartReason reason) {
    if (id == null || id.isBlank()) return false;
    String key = id.toLowerCase(Locale.ROOT);
    KothConfig koth = config.koth(key);
    if (koth == null || !koth.enabled() || !koth.zone().valid()) {
      if (starter != null) messages.send(starter, "general.invalid-koth", "koth", id);
      return false;
    }
    if (active.containsKey(key)) {
      if (starter != null) messages.send(starter, "koth.already-running", "koth", id);
      return false;
    }
    // Only starter-item and scheduled starts enforce the minimum; COMMAND bypasses it. For
    // example, with a minimum of 5 and 3 players online, a SCHEDULE start is refused but a COMMAND
    // start proceeds.
    if ((reason == StartReason.STARTER || reason == StartReason.SCHEDULE) && koth.minimumPlayers() > Bukkit.getOnlinePlayers().size()) {
      if (starter != null) messages.send(starter, "koth.minimum-players", "minimum", String.valueOf(koth.minimumPlayers()));
      return false;
    }
    ActiveKoth event = new ActiveKoth(plugin, messages, config, userData, teamService, webhookService, koth, starter);
    // The event is put into the map before event.start() is called, so it already counts as active
    // during its own start.
    active.put(key, event);
    event.start();
    return true;
  }

  public boolean stop(String id, boolean sendBroadcast) {
    if (id == null || id.isBlank()) return false;
    // The event is removed first, so it stays out of the map whether or not its stop broadcasts.
    ActiveKoth event = active.remove(id.toLowerCase(Locale.ROOT));
    if (event == null) return false;
    event.stop(false, sendBroadcast);
    return true;
  }

  public void stopAll(boolean sendBroadcast) {
    for (String id : active.keySet().toArray(String[]::new)) stop(id, sendBroadcast);
  }

  public void handleDeath(Player player) {
    if (player == null) return;
    for (ActiveKoth event : active.values()) event.handleDeath(player);
  }

  public void create(String id, KothMode mode, KothZone zone) { config.createKoth(id, mode, zone); }

  public boolean delete(String id) {
    if (id == null || id.isBlank()) return false;
    String key = id.toLowerCase(Locale.ROOT);
    // A running event is stopped even when its config is already missing. In that case it is
    // stopped and the method still returns false.
    if (active.containsKey(key)) stop(key, true);
    if (config.koth(key) == null) return false;
    config.deleteKoth(key);
    return true;
  }

  /**
   * The id is passed through unchanged here, while start and stop lower-case it first.
   */
  public KothConfig koth(String id) { return config.koth(id); }

  public ActiveKoth active(String id) { return id == null || id.isBlank() ? null : active.get(id.toLowerCase(Locale.ROOT)); }

  public boolean isActive(String id) { return id != null && !id.isBlank() && active.containsKey(id.toLowerCase(Locale.ROOT)); }

  public Collection<KothConfig> allKoths() { return config.koths(); }

  public Selection selection(Player player) { return selections.computeIfAbsent(player.getUniqueId(), id -> new Selection()); }

  public ItemStack wand() {
    ItemStack item = new ItemStack(Material.DIAMOND_AXE);
    ItemMeta meta = item.getItemMeta();
    meta.setDisplayName(messages.format("&#03fc88FoKoTH Wand"));
    meta.setLore(List.of(messages.format("&#ffffffLeft/right click corners.")));
    // isWand checks only that this key is present, not the stored "true" value.
    meta.getPersistentDataContainer().set(wandKey, PersistentDataType.STRING, "true");
    item.setItemMeta(meta);
    return item;
  }

  public boolean isWand(ItemStack item) {
    return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(wandKey, PersistentDataType.STRING);
  }

  public ItemStack starter(KothConfig koth) {
    Map<String, String> replacements = new HashMap<>();
    var center = koth.zone().center();
    replacements.put("name", koth.id());
    replacements.put("displayName", koth.displayName());
    replacements.put("display_name", koth.displayName());
    // A missing zone center falls back to "0" for each coordinate.
    replacements.put("x", center == null ? "0" : String.valueOf(center.getBlockX()));
    replacements.put("y", center == null ? "0" : String.valueOf(center.getBlockY()));
    replacements.put("z", center == null ? "0" : String.valueOf(center.getBlockZ()));
    replacements.put("time_formatted", TimeUtil.format(koth.captureTimeSeconds(), config.timerFormat()));
    replacements.put("maxTime_formatted", TimeUtil.format(koth.maxTimeSeconds(), config.timerFormat()));
    return koth.starterItem().buildStarter(plugin, messages, koth.id(), replacements);
  }

  public boolean starterItemsEnabled() { return config.features().starterItems(); }

  public String starterId(ItemStack item) {
    if (item == null || !item.hasItemMeta()) return null;
    // Returns null when the item carries no starter tag.
    return item.getItemMeta().getPersistentDataContainer().get(starterKey, PersistentDataType.STRING);
  }

  public void giveWand(Player player) {
    // addItem returns what did not fit, and that is dropped at the player's location so a full
    // inventory does not lose the wand.
    player.getInventory().addItem(wand()).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    messages.send(player, "koth.wand-given");
  }

  public void setSelection(Player player, boolean first, Location location) {
    Selection selection = selection(player);
    if (first) {
      selection.first(location);
      messages.send(player, "koth.wand-pos1", "location", LocationUtil.shortString(location));
    } else {
      selection.second(location);
      messages.send(player, "koth.wand-pos2", "location", LocationUtil.shortString(location));
    }
  }

  private void tick() {
    for (String id : active.keySet().toArray(String[]::new)) {
      ActiveKoth event = active.get(id);
      if (event == null) continue;
      event.tick();
      // Stopped events are removed only after their final tick has run.
      if (event.stopped()) active.remove(id);
    }
  }

  private void particles() {
    Iterator<Map.Entry<UUID, Selection>> iterator = selections.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<UUID, Selection> entry = iterator.next();
      Player player = Bukkit.getPlayer(entry.getKey());
      Selection selection = entry.getValue();
      // Removing through the iterator avoids concurrent modification and clears selections of
      // players who have left.
      if (player == null) {
        iterator.remove();
        continue;
      }
      if (!selection.complete()) continue;
      draw(player, selection.zone());
    }
  }

  private void draw(Player player, KothZone zone) {
    if (!zone.valid() || !player.getWorld().equals(zone.world())) return;
    var a = zone.first();
    var b = zone.second();
    // Upper bounds are +1 so the outline wraps the outer faces of the corner blocks.
    int minX = Math.min(a.getBlockX(), b.getBlockX());
    int maxX = Math.max(a.getBlockX(), b.getBlockX()) + 1;
    int minY = Math.min(a.getBlockY(), b.getBlockY());
    int maxY = Math.max(a.getBlockY(), b.getBlockY()) + 1;
    int minZ = Math.min(a.getBlockZ(), b.getBlockZ());
    int maxZ = Math.max(a.getBlockZ(), b.getBlockZ()) + 1;
    // Each loop draws the four edges parallel to one axis, so corner points are drawn more than
    // once. For corners at x 10 and 12, the loop runs x from 10 to 13, which places 4 particles
    // along each x edge.
    for (int x = minX; x <= maxX; x++) {
      particle(player, x, minY, minZ); particle(player, x, minY, maxZ); particle(player, x, maxY, minZ); particle(player, x, maxY, maxZ);
    }
    for (int y = minY; y <= maxY; y++) {
      particle(player, minX, y, minZ); particle(player, minX, y, maxZ); particle(player, maxX, y, minZ); particle(player, maxX, y, maxZ);
    }
    for (int z = minZ; z <= maxZ; z++) {
      particle(player, minX, minY, z); particle(player, minX, maxY, z); particle(player, maxX, minY, z); particle(player, maxX, maxY, z);
    }
  }

  private void particle(Player player, double x, double y, double z) {
    // The particle is sent only to this player, as one particle with zero offset and speed, so it
    // stays fixed on the block corner.
    player.spawnParticle(Particle.END_ROD, new Location(player.getWorld(), x, y, z), 1, 0.0, 0.0, 0.0, 0.0);
  }
}
