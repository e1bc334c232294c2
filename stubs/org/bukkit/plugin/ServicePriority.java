// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.plugin;

/** Which registered provider of a service wins: the highest. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
