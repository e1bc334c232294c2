// Stand-in for the Paper/Bukkit API (host server)
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A chat message, with the audiences that will see it (mutable); cancelled, nobody sees it. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {

    private final Set<Audience> viewers;
    private final Component originalMessage;
    private Component message;
    private boolean cancelled;

    public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, Component message) {
        super(player, async);
        this.viewers = viewers;
        // In this stub the original message is always the constructor's message, while Paper's
        // constructor takes the original message as a separate argument.
        this.originalMessage = message;
        this.message = message;
    }

    public Set<Audience> viewers() {
        return viewers;
    }

    public Component message() {
        return message;
    }

    public void message(Component message) {
        this.message = message;
    }

    public Component originalMessage() {
        return originalMessage;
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
