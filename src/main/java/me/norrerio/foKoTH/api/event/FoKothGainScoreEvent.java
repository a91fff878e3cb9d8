/*
 * Event carrying a player and an int score for a named KoTH; both values are fixed when the event
 * is constructed.
 */
package me.norrerio.foKoTH.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public final class FoKothGainScoreEvent extends FoKothEvent {

    /**
     * Each event class keeps its own static list, so listeners for this event are not called for
     * the other FoKoTH events.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final int score;

    public FoKothGainScoreEvent(String kothName, Player player, int score) {
        super(kothName);
        this.player = player;
        this.score = score;
    }

    public Player getPlayer() {
        return player;
    }

    public int getScore() {
        return score;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
