package net.torvaren.lobby.listener;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * Keeps the lobby worlds intact: nobody breaks or places blocks there unless in build mode, and
 * players take no damage and lose no food. Switched on by {@code protection}.
 */
@Singleton
public final class ProtectionListener implements Listener {

    private final LobbyWorlds worlds;
    private final BuildModeService buildMode;

    /** Dependencies are wired by Guice. */
    @Inject
    public ProtectionListener(LobbyWorlds worlds, BuildModeService buildMode) {
        this.worlds = worlds;
        this.buildMode = buildMode;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (guarded(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (guarded(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && worlds.isLobbyWorld(player.getWorld()))
            event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onHunger(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player player && worlds.isLobbyWorld(player.getWorld()))
            event.setCancelled(true);
    }

    /** Block changes are refused in lobby worlds for everyone outside build mode. */
    private boolean guarded(Player player) {
        return worlds.isLobbyWorld(player.getWorld()) && !buildMode.active(player);
    }
}
