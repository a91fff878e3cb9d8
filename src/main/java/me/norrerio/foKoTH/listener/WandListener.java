/*
 * Turns interactions with the tagged wand into zone corner selections. Every wand interaction is
 * cancelled, and only holders of fokoth.admin go on to set a corner. A left click sets the first
 * corner and a right click sets the second, through KothManager.setSelection.
 */
package me.norrerio.foKoTH.listener;

import me.norrerio.foKoTH.koth.KothManager;
import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class WandListener implements Listener {

  private final JavaPlugin plugin;
  private final MessageService messages;
  private final KothManager kothManager;

  public WandListener(JavaPlugin plugin, MessageService messages, KothManager kothManager) {
    this.plugin = plugin;
    this.messages = messages;
    this.kothManager = kothManager;
  }

  @EventHandler
  public void onInteract(PlayerInteractEvent event) {
    if (!kothManager.isWand(event.getItem())) {
      return;
    }
    // The event is cancelled before the permission check, so the wand never breaks or uses blocks
    // for anyone.
    event.setCancelled(true);
    if (!event.getPlayer().hasPermission("fokoth.admin")) {
      messages.send(event.getPlayer(), "general.no-permission");
      return;
    }
    Action action = event.getAction();
    // Any other action, such as physical, is ignored.
    if (action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK && action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
      return;
    }
    Block block = event.getClickedBlock();
    // A click in the air has no clicked block, so the block at the player's feet is used instead.
    Location location = block == null ? event.getPlayer().getLocation().getBlock().getLocation() : block.getLocation();
    kothManager.setSelection(event.getPlayer(), action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK, location);
  }
}
