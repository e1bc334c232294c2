/*
 * Stand-in for TorvarenCore (small working replacement): where a joining player came from.
 */
package net.torvaren.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tells the server a player came from once it is known. The proxy would report it; without a proxy
 * every player comes from nowhere, answered on the next tick.
 */
@Singleton
public final class ArrivalTracker {
    private final JavaPlugin plugin;

    @Inject
    public ArrivalTracker(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Calls {@code callback} on the main thread with the previous server, if the player is still online. */
    public void whenKnown(Player player, Consumer<Optional<String>> callback) {
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) callback.accept(Optional.empty());
        }, 1L);
    }
}
