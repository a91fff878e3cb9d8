/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Every method of the listener marked @EventHandler receives the events of its parameter's type. */
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
    boolean isPluginEnabled(String name);
    Plugin getPlugin(String name);
}
