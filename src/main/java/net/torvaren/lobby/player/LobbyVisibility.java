package net.torvaren.lobby.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.lobby.LobbyPlugin;

import org.bukkit.entity.Player;

/**
 * The per-player visibility state (the item hider and silent lobby) and the
 * {@link Player#showPlayer}/{@link Player#hidePlayer} pair enforcing it
 * ({@link VisibilityRule#visible} holds the predicate).
 */
@Singleton
public final class LobbyVisibility {

    private final LobbyPlugin plugin;
    /**
     * Both sets are concurrent because state can be read from the async chat thread while the main
     * thread writes it.
     */
    private final Set<UUID> hiding = ConcurrentHashMap.newKeySet();
    private final Set<UUID> silent = ConcurrentHashMap.newKeySet();

    @Inject
    public LobbyVisibility(LobbyPlugin plugin) {
        this.plugin = plugin;
    }

    /** Whether {@code player} is hiding everyone else. */
    public boolean hiding(UUID player) {
        return hiding.contains(player);
    }

    /** Whether {@code player} is in silent mode. */
    public boolean silent(UUID player) {
        return silent.contains(player);
    }

    /** Sets {@code player}'s item-hider state and re-evaluates everyone who can see them. */
    public void hiding(Player player, boolean state) {
        if (state) {
            hiding.add(player.getUniqueId());
        } else {
            hiding.remove(player.getUniqueId());
        }
        // Changing either flag can affect both directions, so the full refresh runs rather than a
        // one-sided update.
        refresh(player);
    }

    /** Sets {@code player}'s silent-lobby state and re-evaluates everyone who can see them. */
    public void silent(Player player, boolean state) {
        if (state) {
            silent.add(player.getUniqueId());
        } else {
            silent.remove(player.getUniqueId());
        }
        refresh(player);
    }

    /**
     * Re-evaluates {@code player}'s visibility against everyone currently
     * online, in both directions. Each call fully re-derives the result, so
     * calling it again is always safe.
     */
    public void refresh(Player player) {
        for (Player other : plugin.getServer().getOnlinePlayers()) {
            // Skips the player themself; showing or hiding a player to themselves has no meaning.
            if (other.getUniqueId().equals(player.getUniqueId())) {
                continue;
            }
            // Both directions are needed: a silent player must be hidden from others as well as
            // others from them.
            apply(player, other);
            apply(other, player);
        }
    }

    /** Drops everything stored for {@code player}. */
    public void forget(UUID player) {
        // Only the stored flags are dropped; nobody is re-shown here, so callers that need
        // visibility restored call refresh afterwards.
        hiding.remove(player);
        silent.remove(player);
    }

    /** Drops only the item-hider state for {@code player}. */
    public void forgetHiding(UUID player) {
        hiding.remove(player);
    }

    /** Drops only the silent-lobby state for {@code player}, reporting whether they had it set. */
    public boolean forgetSilent(UUID player) {
        return silent.remove(player);
    }

    private void apply(Player viewer, Player target) {
        // Only the viewer's hider flag counts; the target's hider flag never hides the target from
        // anyone.
        if (VisibilityRule.visible(hiding(viewer.getUniqueId()), silent(viewer.getUniqueId()),
                silent(target.getUniqueId()))) {
            viewer.showPlayer(plugin, target);
        } else {
            viewer.hidePlayer(plugin, target);
        }
    }
}
