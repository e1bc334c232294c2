// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** A player joined. */
public class PlayerJoinEvent extends PlayerEvent {

    private Component joinMessage;

    public PlayerJoinEvent(Player who, Component joinMessage) {
        super(who);
        this.joinMessage = joinMessage;
    }

    public Component joinMessage() {
        return joinMessage;
    }

    public void joinMessage(Component message) {
        joinMessage = message;
    }
}
