package net.torvaren.lobby.player;

import com.google.inject.Singleton;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * In-memory build-mode membership.
 *
 * <p>Membership alone is not enough: a player only counts as active while
 * they also hold {@value #PERMISSION}.
 */
@Singleton
public final class BuildModeService {

    public static final String PERMISSION = "torvaren.lobby.build";
    public static final String OTHERS_PERMISSION = "torvaren.lobby.build.others";

    /**
     * Holds UUIDs rather than Player objects, so membership survives a rejoin until clear or
     * disable removes it.
     */
    private final Set<UUID> enabled = ConcurrentHashMap.newKeySet();

    /**
     * Flips {@code player}'s build-mode membership.
     *
     * @return {@code true} when build mode is now enabled, {@code false} when it
     *         was just disabled
     */
    public boolean toggle(Player player) {
        UUID id = player.getUniqueId();
        // Set.remove reports whether the id was present, so one call both tests and clears the
        // membership.
        if (enabled.remove(id)) {
            return false;
        }
        enabled.add(id);
        return true;
    }

    /** Whether {@code player} has build mode enabled and still holds {@value #PERMISSION}. */
    public boolean active(Player player) {
        // The permission is checked on every call, so revoking it ends build mode in effect even
        // while the id stays in the set.
        return enabled.contains(player.getUniqueId()) && player.hasPermission(PERMISSION);
    }

    /**
     * Disables {@code player}'s build-mode membership unconditionally.
     *
     * @return {@code true} if they were in build mode and have just been removed
     */
    public boolean disable(Player player) {
        return enabled.remove(player.getUniqueId());
    }

    /** Point-in-time snapshot of every player currently in build mode, offline ones included. */
    public List<UUID> players() {
        // An immutable copy, so callers can iterate while other threads change the set.
        return List.copyOf(enabled);
    }

    /** Drops {@code player} from the set. */
    public void clear(UUID player) {
        enabled.remove(player);
    }
}
