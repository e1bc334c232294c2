package net.torvaren.lobby.network;

import java.util.Objects;

import net.torvaren.api.server.NetworkServer;
import net.torvaren.lobby.config.WorldLobby;

/**
 * One destination the lobby navigator offers: either a lobby world on this
 * server or a lobby server on the network.
 *
 * <p>For server targets the permission gate is read from the server's
 * {@code permission} property.
 */
public sealed interface LobbyTarget {

    /**
     * The property's value is stripped before use, so a value of only whitespace counts as free.
     */
    String PERMISSION_PROPERTY = "permission";

    /** Stable id - a WorldLobby id or a server name. */
    String id();

    /** Name shown in the navigator. */
    String displayName();

    /** Permission gate; blank = free for everyone. */
    String permission();

    default boolean premium() {
        // Blank rather than empty, so whitespace-only permissions also count as not premium.
        return !permission().isBlank();
    }

    /** A lobby world on this server. */
    record WorldTarget(WorldLobby lobby) implements LobbyTarget {
        public WorldTarget {
            // Fails fast so the accessors below can dereference lobby without checks.
            Objects.requireNonNull(lobby, "lobby");
        }

        @Override
        public String id() {
            return lobby.id();
        }

        @Override
        public String displayName() {
            return lobby.displayName();
        }

        @Override
        public String permission() {
            return lobby.permission();
        }
    }

    /** A lobby server on the network. */
    record ServerTarget(NetworkServer server) implements LobbyTarget {
        public ServerTarget {
            Objects.requireNonNull(server, "server");
        }

        @Override
        public String id() {
            return server.name();
        }

        @Override
        public String displayName() {
            return server.displayName();
        }

        @Override
        public String permission() {
            // A missing property yields "", which makes the server free for everyone.
            return server.property(PERMISSION_PROPERTY).map(String::strip).orElse("");
        }
    }
}
