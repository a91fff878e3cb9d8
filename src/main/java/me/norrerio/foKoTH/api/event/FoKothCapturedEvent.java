/*
 * Event carrying a player and a team name for a KoTH, in addition to the KoTH name kept by
 * FoKothEvent. Its static handler list follows Bukkit's event contract, so listeners can register
 * for this type alone.
 */
package me.norrerio.foKoTH.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public final class FoKothCapturedEvent extends FoKothEvent {

    /**
     * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
     * this one instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String teamName;

    public FoKothCapturedEvent(String kothName, Player player, String teamName) {
        super(kothName);
        this.player = player;
        this.teamName = teamName;
    }

    public Player getPlayer() {
        return player;
    }

    public String getTeamName() {
        return teamName;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
