// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event;

/** Marks a class holding @EventHandler methods. */
public interface Listener {
}
