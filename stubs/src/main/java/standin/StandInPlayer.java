/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import io.papermc.paper.dialog.Dialog;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;

/** A player: what it is shown is printed as "[NAME] text". */
final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    final StandInInventory inventory = new StandInInventory(null, 36, "inventory");
    final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    Location location;
    boolean online = true;
    boolean dead;
    StandInInventory open;
    Scoreboard scoreboard;
    Dialog dialog;
    String actionBar = "";
    long actionBarUntil;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.id = StandInServer.offlineId(name);
        this.op = op;
        this.location = new Location(server.getWorld("world"), 0, 64, 0);
        this.scoreboard = server.getMainScoreboard();
    }

    static String plain(Component component) {
        return ChatColor.stripColor(LegacyComponentSerializer.legacySection().serialize(component));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    /**
     * The permission asked for is ignored: an op has every permission and any other player has
     * none, whereas Bukkit also grants non-ops each permission whose default is true.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { server.printLines("[" + name + "] ", message); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Inventory getInventory() { return inventory; }
    @Override public boolean isValid() { return online && !dead; }
    @Override public boolean isDead() { return dead; }
    /**
     * Always survival here, whereas Bukkit reports the player's actual game mode.
     */
    @Override public GameMode getGameMode() { return GameMode.SURVIVAL; }
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    @Override
    public boolean teleport(Location location) {
        // The move always happens and returns true without firing PlayerTeleportEvent, whereas
        // Bukkit fires that event and returns false when it is cancelled.
        this.location = location.clone();
        server.print("[server] " + name + " teleported to " + String.format("%s %.1f %.1f %.1f", location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
        return true;
    }

    /** Counted, and shown by `show NAME`. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // The location, offsets and extra value are ignored.
        particles.merge(particle, count, Integer::sum);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        // No InventoryOpenEvent is fired here, unlike Bukkit, where a cancelled open event keeps
        // the inventory from opening.
        open = (StandInInventory) inventory;
        server.print("[server] " + name + " opened " + ChatColor.stripColor(open.title));
        return view();
    }

    InventoryView view() {
        record View(Inventory getTopInventory, Inventory getBottomInventory) implements InventoryView {
        }
        return new View(open, inventory);
    }

    @Override
    public void closeInventory() {
        if (open == null) return;
        Inventory closing = open;
        open = null;
        server.callEvent(new InventoryCloseEvent(this, closing));
    }

    @Override
    public void showDialog(DialogLike dialogLike) {
        dialog = (Dialog) dialogLike;
        sendMessage("dialog: " + plain(dialog.base().title()));
        dialog.base().body().forEach(body -> sendMessage("  " + plain(body.contents()).replace("\n", "\n  ")));
        dialog.base().inputs().forEach(input -> sendMessage("  " + plain(input.label()) + ": [" + input.initial() + "]"));
        sendMessage("  buttons: " + plain(dialog.type().yesButton().label()) + " / " + plain(dialog.type().noButton().label()));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StringBuilder link = new StringBuilder();
                for (BaseComponent component : components) {
                    ClickEvent click = component.getClickEvent();
                    if (click != null && click.getAction() == ClickEvent.Action.OPEN_URL) link.append(" <").append(click.getValue()).append('>');
                }
                StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components) + link);
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                if (position == ChatMessageType.ACTION_BAR) {
                    actionBar = ChatColor.stripColor(BaseComponent.toLegacyText(components));
                    actionBarUntil = server.currentTick + 60;
                }
                else sendMessage(components);
            }
        };
    }
}
