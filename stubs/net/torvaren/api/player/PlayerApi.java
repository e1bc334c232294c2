/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.player;

import java.util.Optional;

/** Static access to the player service. */
public final class PlayerApi {

    private static volatile PlayerService service;

    private PlayerApi() {
    }

    public static Optional<PlayerService> service() {
        return Optional.ofNullable(service);
    }

    /** Set at start-up; null withdraws it. */
    public static void provide(PlayerService players) {
        service = players;
    }
}
