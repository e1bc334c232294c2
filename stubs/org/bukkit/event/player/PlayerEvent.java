// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** An event about a player. */
public abstract class PlayerEvent extends Event {

    protected final Player player;

    protected PlayerEvent(Player who) {
        this.player = who;
    }

    protected PlayerEvent(Player who, boolean async) {
        super(async);
        this.player = who;
    }

    public final Player getPlayer() {
        return player;
    }
}
