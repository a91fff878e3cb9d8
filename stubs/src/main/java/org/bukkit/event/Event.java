/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();

    /** The server dispatches by event class, so this list is only kept for the API's shape. */
    public HandlerList getHandlers() { return HANDLERS; }
}
