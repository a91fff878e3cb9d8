package me.norrerio.foKoTH.listener;

import me.norrerio.foKoTH.config.KothConfig;
import me.norrerio.foKoTH.koth.KothManager;
import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class StarterListener implements Listener {

  private final JavaPlugin plugin;
  private final MessageService messages;
  private final KothManager kothManager;

  public StarterListener(JavaPlugin plugin, MessageService messages, KothManager kothManager) {
    this.plugin = plugin;
    this.messages = messages;
    this.kothManager = kothManager;
  }

  @EventHandler
  public void onInteract(PlayerInteractEvent event) {
    if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
      return;
    }
    ItemStack item = event.getItem();
    String id = kothManager.starterId(item);
    if (id == null) {
      return;
    }
    // A starter is never placed or used as its material.
    event.setCancelled(true);
    KothConfig koth = kothManager.koth(id);
    if (!kothManager.starterItemsEnabled() || (koth != null && !koth.starterEnabled())) {
      messages.send(event.getPlayer(), "koth.starter-disabled", "koth", id);
      return;
    }
    // start sends its own message for an unknown, running or under-populated KoTH. One item is
    // used up only when the KoTH started.
    if (kothManager.start(id, event.getPlayer(), KothManager.StartReason.STARTER)) {
      item.setAmount(item.getAmount() - 1);
    }
  }
}
