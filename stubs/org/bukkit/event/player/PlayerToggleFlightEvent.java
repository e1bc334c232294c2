// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A player starts or stops flying; cancelled, the flight state stays. */
public class PlayerToggleFlightEvent extends PlayerEvent implements Cancellable {

    private final boolean flying;
    private boolean cancelled;

    public PlayerToggleFlightEvent(Player player, boolean flying) {
        super(player);
        this.flying = flying;
    }

    /** Whether the player is trying to start flying. */
    public boolean isFlying() {
        return flying;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
