/*
 * Tests check the lobby selector, which lists world lobbies from the lobby config followed by
 * lobby servers from the core server list, each with a player or status line and a click result:
 * already here, locked without permission, offline, no spawn yet, connect through the proxy or
 * teleport to the spawn. seedLobbies sets up three world lobbies, only two with spawns, and three
 * lobby servers, one of them offline. The second test restarts with nothing available to show the
 * empty item and the missing Back.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.torvaren.lobby.api.LobbyApi;
import net.torvaren.lobby.api.LobbyMenu;

import org.junit.jupiter.api.Test;

/** The lobby selector with world lobbies and lobby servers. */
class SelectorTest extends ServerTestBase {

    private void seedLobbies() throws Exception {
        // lobby-3 reports offline and is shown as not available; lobby-1 gets no slot of its own
        // in the expected menu.
        seed("plugins/TorvarenCore/servers.yml", """
                servers:
                  lobby-1: {group: lobby}
                  lobby-2: {group: lobby, display-name: "<aqua>Lobby 2", status: {players: 7, max-players: 50}}
                  lobby-3: {group: lobby, status: {online: false}}
                """);
        // arena is a lobby world but gets no spawn below, which makes its click answer "has no
        // spawn yet".
        seed("plugins/TorvarenLobby/config.yml", """
                lobbies:
                  worlds:
                    main: {world: world, display-name: "<aqua>Main"}
                    vip: {world: premium, display-name: "<gold>VIP", icon: GOLD_BLOCK, permission: torvaren.lobby.premium}
                    arena: {world: arena, display-name: "<red>Arena"}
                """);
        seed("plugins/TorvarenLobby/locations.yml", """
                spawns:
                  world: {x: 0.5, y: 70, z: 0.5}
                  premium: {x: 10.5, y: 80, z: 10.5}
                """);
        start("world", "premium", "arena");
    }

    @Test
    void selector() throws Exception {
        seedLobbies();
        join("Alex");
        // Slot 1 holds the selector item that open() uses.
        run("Alex hold 1");
        open("Alex");
        expect("Alex look", "slot 9: PRISMARINE \"Main\" | Players: 1 |  | You are here",
                "slot 11: GOLD_BLOCK \"VIP\" | Players: 0 | Premium lobby |  | Locked",
                "slot 13: PRISMARINE \"Arena\" | Players: 0 |  | Click to join",
                "slot 15: PRISMARINE \"Lobby 2\" | Players: 7/50 |  | Click to join",
                "slot 17: PRISMARINE \"lobby-3\" | Offline |  | Not available right now",
                "slot 18: ARROW \"Back\"", "slot 26: BARRIER \"Close\"");
        // Clicking the lobby Alex is in only sends an action-bar note.
        expect("Alex click 9", "[Alex] actionbar: You are already in Main.");
        expect("Alex click 11", "[Alex] chat: You don't have access to VIP.", "[Alex] sound: minecraft:block.note_block.bass");
        expect("Alex click 17", "[Alex] chat: lobby-3 can't be reached right now.");
        expect("Alex click 13", "[Alex] chat: Arena has no spawn yet.");
        // The menu is reopened before the next click.
        open("Alex");
        expect("Alex click 15", "proxy: Alex -> lobby-2", "[Alex] chat: Connecting to Lobby 2...");
        // With the premium permission VIP unlocks, and the click teleports Alex to its spawn and
        // closes the menu.
        run("perm Alex torvaren.lobby.premium");
        open("Alex");
        expect("Alex click 11", "[Alex] chat: You are now in VIP.");
        expect("Alex look", "look: world premium at 10.5 80.0 10.5", "menu: none");
        open("Alex");
        expect("Alex click 18", "[Alex] menu: Navigator");
    }

    /** World lobby counts leave out hidden players; without the navigator there is no Back; no lobby gives the empty item. */
    @Test
    void countsBackAndEmpty() throws Exception {
        seedLobbies();
        join("Alex");
        join("Bea");
        run("Bea hold 1");
        open("Bea");
        // Both players count in Main at first; Bea then uses the hider in slot 8, with sleeps
        // around the debounce, and the count drops to 1 because hidden players are left out.
        expect("Bea look", "slot 9: PRISMARINE \"Main\" | Players: 2 |");
        run("Bea hold 8");
        Thread.sleep(250);
        expect("Bea use", "[Bea] actionbar:");
        Thread.sleep(250);
        run("Bea hold 1");
        open("Bea");
        expect("Bea look", "slot 9: PRISMARINE \"Main\" | Players: 1 |");
        // The server is stopped so it can be seeded again and restarted within the same test.
        server.stop();

        seed("plugins/TorvarenCore/servers.yml", "servers: {}\n");
        // No servers, the navigator off and a lobby world that is never started leave the selector
        // nothing to list.
        seed("plugins/TorvarenLobby/config.yml", """
                features: {navigator: false}
                lobbies: {worlds: {main: {world: nowhere}}}
                """);
        start();
        var alex = join("Alex");
        // The hotbar has no selector item, so the menu is opened through the API; it must show the
        // empty BARRIER and no Back arrow.
        assertTrue(LobbyApi.get().open(alex, LobbyMenu.LOBBY_SELECTOR));
        List<String> menu = expect("Alex look", "hotbar 1: -", "slot 13: BARRIER \"No lobbies available\"",
                "slot 26: BARRIER \"Close\"");
        assertFalse(menu.stream().anyMatch(line -> line.contains("ARROW")));
    }

    /** Uses the held item past HotbarListener's 200 ms debounce and waits for the selector. */
    private void open(String name) throws InterruptedException {
        // The sleep clears the 200 ms debounce; expect waits for the Lobbies menu.
        Thread.sleep(250);
        expect(name + " use", "[" + name + "] menu: Lobbies");
    }
}
