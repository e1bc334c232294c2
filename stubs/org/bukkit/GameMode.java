// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

/** A player's game mode. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
