/*
 * Checks LobbyArrangement, which builds the list of lobby targets from the network's lobby servers
 * and the world lobbies configured on this server, and reads a server's soft maximum from its
 * properties.
 */
package net.torvaren.lobby.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.torvaren.api.server.NetworkServer;
import net.torvaren.lobby.config.WorldLobby;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LobbyArrangementTest {

    private static NetworkServer server(String name, Map<String, String> properties) {
        return new NetworkServer(name, "lobby", name, properties);
    }

    private static final List<NetworkServer> SERVERS =
            List.of(server("lobby-0", Map.of()), server("Lobby-1", Map.of()), server("lobby-2", Map.of()));
    private static final WorldLobby A = new WorldLobby("a", true, "a", "A", "STONE", 0, "");
    private static final WorldLobby B = new WorldLobby("b", true, "b", "B", "STONE", 0, "");

    /**
     * Labels each target w: for a world lobby and s: for a server, so the resulting order can be
     * compared as plain strings.
     */
    private static List<String> arrange(List<WorldLobby> lobbies, String self) {
        return LobbyArrangement.arrange(lobbies, SERVERS, self).stream()
                .map(t -> (t instanceof LobbyTarget.WorldTarget ? "w:" : "s:") + t.id()).toList();
    }

    @Test
    void worldLobbiesStandInForThisServer() {
        // A single world lobby leaves this server's entry as it is, while two or more replace it
        // at its position; the server name is matched case-insensitively.
        assertEquals(List.of("s:lobby-0", "s:Lobby-1", "s:lobby-2"), arrange(List.of(A), "lobby-1"));
        assertEquals(List.of("s:lobby-0", "s:Lobby-1", "s:lobby-2"), arrange(List.of(), "LOBBY-1"));
        assertEquals(List.of("s:lobby-0", "w:a", "w:b", "s:lobby-2"), arrange(List.of(A, B), "lobby-1"));
        // When this server is not in the list, the world lobby is put in front of the servers.
        assertEquals(List.of("w:a", "s:lobby-0", "s:Lobby-1", "s:lobby-2"), arrange(List.of(A), "elsewhere"));
    }

    @ParameterizedTest
    @CsvSource({"' 40 ',40", "0,0", "-5,0", "many,0", "'',0"})
    void softMaxIsANonNegativeNumber(String value, int expected) {
        assertEquals(expected, LobbyArrangement.softMax(server("x", Map.of(LobbyArrangement.SOFT_MAX_PROPERTY, value))));
    }

    @Test
    void softMaxWithoutThePropertyIsZero() {
        assertEquals(0, LobbyArrangement.softMax(server("x", Map.of())));
    }
}
