// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** A player is leaving (still online while the handlers run). */
public class PlayerQuitEvent extends PlayerEvent {

    private Component quitMessage;

    public PlayerQuitEvent(Player who, Component quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    public Component quitMessage() {
        return quitMessage;
    }

    public void quitMessage(Component message) {
        quitMessage = message;
    }
}
