/*
 * Describes a player arriving in a lobby world as an event record whose constructor rejects a null
 * player, world or cause.
 */
package net.torvaren.lobby.api;

import java.util.Objects;
import java.util.UUID;

import net.torvaren.api.event.TorvarenEvent;

/**
 * A player entered a lobby world.
 *
 * @param player        who entered
 * @param world         the lobby world entered
 * @param previousWorld where the player was before, empty when unknown
 * @param cause         whether the player joined or changed worlds
 */
public record LobbyEnteredEvent(UUID player, String world, String previousWorld, LobbyEnteredEvent.Cause cause)
        implements TorvarenEvent {

    public enum Cause {JOIN, WORLD_CHANGE}

    public LobbyEnteredEvent {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(cause, "cause");
        // A null previous world is stored as the empty string, so listeners never see null here
        // and should test isEmpty instead.
        previousWorld = previousWorld == null ? "" : previousWorld;
    }
}
