/*
 * Abstract base holding the KoTH name; each concrete subclass supplies its own handler list.
 */
package me.norrerio.foKoTH.api.event;

import org.bukkit.event.Event;

public abstract class FoKothEvent extends Event {

    private final String kothName;

    protected FoKothEvent(String kothName) {
        this.kothName = kothName;
    }

    public String getKothName() {
        return kothName;
    }
}
