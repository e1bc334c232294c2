/*
 * Stand-in for TorvarenCore (small working replacement): who may fly by permission.
 */
package net.torvaren.core.essentials;

import com.google.inject.Singleton;

import org.bukkit.entity.Player;

/** A player holding {@link #PERMISSION} keeps real flight wherever they are. */
@Singleton
public final class FlightGrants {
    public static final String PERMISSION = "torvaren.fly";

    public boolean granted(Player player) {
        return player.hasPermission(PERMISSION);
    }
}
