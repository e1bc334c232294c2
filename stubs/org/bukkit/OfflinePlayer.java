// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    UUID getUniqueId();

    /** The last known name, or null when the server never saw this player. */
    String getName();

    boolean isOnline();

    boolean hasPlayedBefore();

    /** The online player, or null. */
    Player getPlayer();
}
