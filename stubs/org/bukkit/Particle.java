// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

/** Particle kinds. */
public enum Particle {
    END_ROD, PORTAL, REVERSE_PORTAL, CLOUD, HAPPY_VILLAGER
}
