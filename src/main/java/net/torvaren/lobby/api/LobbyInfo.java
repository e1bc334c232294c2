/*
 * Describes one travel destination as a record. The constructor normalises the optional fields so
 * callers can read them without null checks.
 */
package net.torvaren.lobby.api;

import java.util.Objects;

/**
 * One place a player can be sent to.
 *
 * @param id             stable identifier
 * @param displayName    name shown in menus, falling back to the id
 * @param kind           how the place is reached
 * @param location       a world name for {@link Kind#WORLD}, a server-registry id for
 *                       {@link Kind#SERVER}
 * @param permission     the permission that unlocks the place, empty for free places
 * @param softMaxPlayers soft player limit, never negative
 */
public record LobbyInfo(String id, String displayName, LobbyInfo.Kind kind, String location,
        String permission, int softMaxPlayers) {

    /** Where the place lives: another world on this server, or a network server. */
    public enum Kind {
        /** A world on this server. */
        WORLD,
        /** A server in the network. */
        SERVER
    }

    public LobbyInfo {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(location, "location");
        // A missing display name falls back to the id, so a place built as ("survival", null, ...)
        // is shown as "survival".
        displayName = displayName == null ? id : displayName;
        // Null becomes empty and surrounding whitespace is stripped, so a permission of "  "
        // counts as free and premium() returns false.
        permission = permission == null ? "" : permission.strip();
        // Negative limits clamp to zero: -5 becomes 0, while 20 stays 20.
        softMaxPlayers = Math.max(0, softMaxPlayers);
    }

    /** A place only people holding its permission may enter. */
    public boolean premium() {
        return !permission.isEmpty();
    }
}
