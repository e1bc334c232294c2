// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Plug-ins and event listeners. */
public interface PluginManager {

    /** The plug-in with that name (case-insensitive), or null. */
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    /** Registers the listener's @EventHandler methods. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs the event through the handlers, LOWEST to MONITOR. */
    void callEvent(Event event);

    /** Removes every handler of the listener (what HandlerList.unregisterAll does). */
    void unregisterEvents(Listener listener);

    /** Removes every handler the plug-in registered. */
    void unregisterEvents(Plugin plugin);
}
