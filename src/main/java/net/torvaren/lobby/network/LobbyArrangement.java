package net.torvaren.lobby.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.torvaren.api.server.NetworkServer;
import net.torvaren.lobby.config.WorldLobby;

/**
 * Pure arrangement rules for the lobby navigator - no Bukkit, no I/O, so every
 * rule stays unit-testable.
 *
 * <p>When this server hosts several {@link WorldLobby} entries, each one shows
 * up as its own tile instead of the server itself.
 */
public final class LobbyArrangement {

    /** Server property holding the admin-set soft player ceiling of a lobby server. */
    public static final String SOFT_MAX_PROPERTY = "soft-max-players";

    /**
     * Static holder for pure functions; the constructor throws so that even reflective
     * instantiation fails.
     */
    private LobbyArrangement() {
        throw new AssertionError();
    }

    /**
     * Arranges what the navigator offers.
     *
     * <p>When this server is in the server list and hosts at most one lobby world,
     * it is shown as the server itself; otherwise its lobby worlds are shown
     * individually in its place. When this server is not in the list at all, its
     * lobby worlds come first, followed by the other servers.
     */
    public static List<LobbyTarget> arrange(List<WorldLobby> worldLobbies,
                                            List<NetworkServer> servers, String thisServer) {
        // Name matching ignores case, so "Lobby-1" in the list counts as this server when
        // thisServer is "lobby-1".
        Optional<NetworkServer> self = servers.stream()
                .filter(server -> server.name().equalsIgnoreCase(thisServer))
                .findFirst();
        List<LobbyTarget> local = new ArrayList<>();
        // With zero or one hosted world the server tile stands for itself. Two or more worlds
        // replace it, because a single server tile could not say which world to land in.
        if (self.isPresent() && worldLobbies.size() <= 1) {
            local.add(new LobbyTarget.ServerTarget(self.get()));
        } else {
            worldLobbies.forEach(lobby -> local.add(new LobbyTarget.WorldTarget(lobby)));
        }

        List<LobbyTarget> targets = new ArrayList<>();
        // When this server is missing from the list, the loop below never inserts the local
        // entries, so they are put at the front here instead. Without this the hosted worlds would
        // vanish from the navigator.
        if (self.isEmpty()) {
            targets.addAll(local);
        }
        for (NetworkServer server : servers) {
            if (server.name().equalsIgnoreCase(thisServer)) {
                // The local entries take this server's slot, keeping the list order. If the list
                // names this server twice, the local entries appear twice.
                targets.addAll(local);
            } else {
                targets.add(new LobbyTarget.ServerTarget(server));
            }
        }
        // The copy is unmodifiable, so callers cannot reorder or extend the arrangement.
        return List.copyOf(targets);
    }

    /**
     * The admin-set soft player ceiling of a lobby server. An absent or
     * non-numeric property yields 0; negative values are clamped to 0.
     */
    public static int softMax(NetworkServer server) {
        // Surrounding whitespace is stripped before parsing, so " 40 " gives 40, "-5" gives 0 and
        // "many" gives 0.
        return server.property(SOFT_MAX_PROPERTY).map(value -> {
            try {
                return Math.max(0, Integer.parseInt(value.strip()));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }).orElse(0);
    }
}
