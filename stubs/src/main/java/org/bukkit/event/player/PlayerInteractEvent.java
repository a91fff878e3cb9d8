/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    /** The item in hand, or null. */
    public ItemStack getItem() { return item; }
    /** The clicked block, or null for a click in the air. */
    public Block getClickedBlock() { return clickedBlock; }
    /** The stand-in server uses or places nothing on a click, so there is nothing to cancel. */
    public void setCancelled(boolean cancelled) { }
}
