// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event;

/** The order handlers run in: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
