package net.torvaren.lobby.listener;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.torvaren.core.essentials.FlightGrants;
import net.torvaren.core.vanish.VanishService;
import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

/**
 * Double jump: LobbyPlayerSetup allows flight, and a try to fly is turned into a leap forward and
 * upward. Flight is allowed again once the player is back on the ground. Creative, spectator and
 * build mode keep real flight, and so do vanished players and players with a flight grant.
 */
@Singleton
public final class DoubleJumpListener implements Listener {

    private static final Sound JUMP = Sound.sound(Key.key("entity.bat.takeoff"),
        Sound.Source.MASTER, 0.6F, 1.2F);

    private final LobbyWorlds worlds;
    private final BuildModeService buildMode;
    private final VanishService vanish;
    private final FlightGrants grants;

    /** Dependencies are wired by Guice. */
    @Inject
    public DoubleJumpListener(LobbyWorlds worlds, BuildModeService buildMode,
                              VanishService vanish, FlightGrants grants) {
        this.worlds = worlds;
        this.buildMode = buildMode;
        this.vanish = vanish;
        this.grants = grants;
    }

    @EventHandler(ignoreCancelled = true)
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        if (!event.isFlying() || !jumps(player)) return;
        event.setCancelled(true);
        player.setAllowFlight(false);
        player.setVelocity(player.getLocation().getDirection().multiply(1.5).setY(1.0));
        player.playSound(JUMP, Sound.Emitter.self());
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (player.isOnGround() && !player.getAllowFlight() && jumps(player)) player.setAllowFlight(true);
    }

    private boolean jumps(Player player) {
        GameMode mode = player.getGameMode();
        return worlds.isLobbyWorld(player.getWorld()) && mode != GameMode.CREATIVE
            && mode != GameMode.SPECTATOR && !buildMode.active(player)
            && !vanish.vanished(player) && !grants.granted(player);
    }
}
