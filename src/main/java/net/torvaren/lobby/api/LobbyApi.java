/*
 * Holds the single LobbyService in a static field so other plugins can reach it. register stores
 * the service and unregister clears it. Readers either get an Optional or an exception when
 * nothing is registered.
 */
package net.torvaren.lobby.api;

import java.util.Optional;

/**
 * Access point to {@link LobbyService}. The service only exists while TorvarenLobby is
 * enabled; {@link #get()} fails loudly when it is not, so depend on it explicitly.
 */
public final class LobbyApi {

    /**
     * Volatile so a service registered or cleared on one thread is seen by readers on every other
     * thread.
     */
    private static volatile LobbyService service;

    private LobbyApi() {
        throw new AssertionError();
    }

    /** The service, or empty while TorvarenLobby is not running. */
    public static Optional<LobbyService> service() {
        return Optional.ofNullable(service);
    }

    /** The service. Throws {@link IllegalStateException} when TorvarenLobby is not running. */
    public static LobbyService get() {
        // Read once into a local so the null check and the return see the same value, even if
        // unregister runs in between.
        LobbyService current = service;
        if (current == null) {
            throw new IllegalStateException(
                    "TorvarenLobby is not enabled. Declare TorvarenLobby as a dependency of your plugin.");
        }
        return current;
    }

    /** Registers the service. */
    public static void register(LobbyService lobby) {
        service = lobby;
    }

    /** Clears the service. */
    public static void unregister() {
        service = null;
    }
}
