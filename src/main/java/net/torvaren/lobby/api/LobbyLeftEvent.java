/*
 * Describes a player leaving a lobby world. It mirrors the entered event, with a next world and a
 * QUIT or WORLD_CHANGE cause.
 */
package net.torvaren.lobby.api;

import java.util.Objects;
import java.util.UUID;

import net.torvaren.api.event.TorvarenEvent;

/**
 * A player left a lobby world.
 *
 * @param player    who left
 * @param world     the lobby world left
 * @param nextWorld where the player went, empty when unknown
 * @param cause     whether the player quit or changed worlds
 */
public record LobbyLeftEvent(UUID player, String world, String nextWorld, LobbyLeftEvent.Cause cause)
        implements TorvarenEvent {

    public enum Cause {QUIT, WORLD_CHANGE}

    public LobbyLeftEvent {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(cause, "cause");
        // A null next world is stored as the empty string, so listeners check isEmpty rather than
        // null.
        nextWorld = nextWorld == null ? "" : nextWorld;
    }
}
