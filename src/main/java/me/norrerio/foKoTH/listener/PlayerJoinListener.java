/*
 * Alerts admins about an available update when they join. After a 40-tick (two-second) delay, it
 * reads the update checker's last stored result. If that result reports an update, it sends a
 * clickable message that links to the project page and includes the latest version. Players
 * without fokoth.admin are skipped at once.
 */
package me.norrerio.foKoTH.listener;

import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.update.ModrinthUpdateChecker;
import me.norrerio.foKoTH.update.UpdateResult;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerJoinListener implements Listener {

  private final JavaPlugin plugin;
  private final MessageService messages;
  private final ModrinthUpdateChecker updateChecker;

  public PlayerJoinListener(JavaPlugin plugin, MessageService messages, ModrinthUpdateChecker updateChecker) {
    this.plugin = plugin;
    this.messages = messages;
    this.updateChecker = updateChecker;
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    if (!event.getPlayer().hasPermission("fokoth.admin")) {
      return;
    }
    Bukkit.getScheduler().runTaskLater(plugin, () -> {
      // This reads the last stored result rather than starting a new check.
      UpdateResult result = updateChecker.lastResult();
      // The player may have left during the delay, so online status is checked again before
      // sending.
      if (event.getPlayer().isOnline() && result.updateAvailable()) {
        messages.sendClickable(event.getPlayer(), "admin.join-update", updateChecker.projectUrl(), "latest", result.latestVersion());
      }
    }, 40L);
  }
}
