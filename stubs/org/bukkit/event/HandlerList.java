// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Removes registered listeners. */
public final class HandlerList {

    private HandlerList() {
    }

    /** Removes every handler of the listener. */
    public static void unregisterAll(Listener listener) {
        if (Bukkit.getServer() != null) Bukkit.getPluginManager().unregisterEvents(listener);
    }

    /** Removes every handler the plug-in registered. */
    public static void unregisterAll(Plugin plugin) {
        if (Bukkit.getServer() != null) Bukkit.getPluginManager().unregisterEvents(plugin);
    }
}
