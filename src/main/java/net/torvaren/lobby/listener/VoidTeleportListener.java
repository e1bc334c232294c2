package net.torvaren.lobby.listener;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.OptionalDouble;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Catches players who fall off the map: once the Y coordinate drops below the
 * lobby world's void height they are relocated to a rescue spawn.
 *
 * <p>Players in spectator mode are exempt, as are players in build mode. The
 * whole thing can be switched off via {@code void-teleport}.</p>
 */
@Singleton
public final class VoidTeleportListener implements Listener {

    private static final Sound RESCUE = Sound.sound(Key.key("entity.enderman.teleport"),
        Sound.Source.MASTER, 0.7F, 0.9F);

    private final LobbyWorlds worlds;
    private final LobbyDirectory lobbies;
    private final BuildModeService buildMode;
    private final LobbySettings settings;

    /** Dependencies are wired by Guice. */
    @Inject
    public VoidTeleportListener(LobbyWorlds worlds, LobbyDirectory lobbies,
                                BuildModeService buildMode, LobbySettings settings) {
        this.worlds = worlds;
        this.lobbies = lobbies;
        this.buildMode = buildMode;
        this.settings = settings;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Head rotation alone fires move events; skipping those keeps the void check to real
        // position changes.
        if (!event.hasChangedPosition()) return;
        // Checks the destination rather than the current location, so the rescue happens on the
        // move that crosses the height.
        if (below(event.getPlayer(), event.getTo())) rescue(event.getPlayer());
    }

    /**
     * Rescues the player if their current location is below the void height.
     *
     * @return whether a rescue teleport took place
     */
    public boolean rescueIfFalling(Player player) {
        if (!below(player, player.getLocation())) return false;
        return rescue(player);
    }

    /** Whether the given location lies below the void height of its world. */
    private boolean below(Player player, Location to) {
        if (!settings.enabled("void-teleport")) return false;
        if (player.getGameMode() == GameMode.SPECTATOR) return false;
        if (!worlds.isLobbyWorld(to.getWorld()) || buildMode.active(player)) return false;
        // A lobby world without a configured void height is never treated as falling.
        OptionalDouble voidHeight = worlds.voidHeight(to.getWorld());
        return voidHeight.isPresent() && to.getY() < voidHeight.getAsDouble();
    }

    private boolean rescue(Player player) {
        Optional<Location> target = lobbies.rescueSpawn(player);
        // Without a rescue spawn nothing happens and the player keeps falling.
        if (target.isEmpty()) return false;
        // Reset before teleporting so the accumulated fall does not cause damage on landing at the
        // spawn.
        player.setFallDistance(0);
        player.teleport(target.get());
        player.playSound(RESCUE, Sound.Emitter.self());
        return true;
    }
}
