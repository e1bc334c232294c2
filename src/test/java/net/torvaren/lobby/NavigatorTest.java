/*
 * Tests check the navigator menu built from the shared SERVERS list: one tile per server group,
 * with player and open-server counts summed over that group's servers, and a click outcome chosen
 * by the group (lobby selector, connect to a joinable server, queue, direct connect), plus the
 * paged join-me list. The remaining tests turn the selector, the join-me module and the queue
 * lines off and check that the menu follows. Each test seeds config before start() and reopens the
 * navigator with use(), which waits out the hotbar debounce.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The navigator, its queue lines and the join-me list. */
class NavigatorTest extends ServerTestBase {

    /**
     * Expected tile numbers follow from these entries: lobby shows 8 playing from lobby-1's 1
     * (shown in the selector) plus lobby-2's 7 with 2 open servers; bedwars 12 + 3 = 15 with 1
     * open server, since bw-1 is not joinable; skywars 8 with 0 open; build has no groups entry
     * and shows its single server's 2/20.
     */
    static final String SERVERS = """
            groups:
              lobby: {display-name: "<aqua>Lobby"}
              bedwars: {display-name: "<red>BedWars", properties: {icon: TNT, description: "<gray>Beds and teams"}}
              skywars: {display-name: "<yellow>SkyWars"}
            servers:
              lobby-1: {group: lobby}
              lobby-2: {group: lobby, display-name: "<aqua>Lobby 2", status: {players: 7, max-players: 50}}
              bw-1: {group: bedwars, status: {players: 12, max-players: 16, joinable: false, state: ingame}}
              bw-2: {group: bedwars, display-name: "<red>BedWars 2", status: {players: 3, max-players: 16}}
              sw-1: {group: skywars, status: {players: 8, max-players: 8, joinable: false}}
              build-1: {group: build, display-name: "<green>Build", status: {players: 2, max-players: 20}}
            """;

    @Test
    void navigator() throws Exception {
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        start();
        join("Alex");
        // Joining gives a held item that opens the Navigator; the first use needs no wait, as
        // nothing was used before.
        expect("Alex use", "[Alex] menu: Navigator");
        // Tiles sit on odd slots 9 to 15 with Join Me at 17; SkyWars, having no open server,
        // offers the queue instead of play.
        expect("Alex look",
                "slot 9: PRISMARINE \"Lobby\" | 8 playing · 2 open servers |  | Click to choose a lobby",
                "slot 11: TNT \"BedWars\" | Beds and teams | 15 playing · 1 open servers |  | Click to play",
                "slot 13: ENDER_PEARL \"SkyWars\" | 8 playing · 0 open servers |  | Click to join the queue",
                "slot 15: GRASS_BLOCK \"Build\" | The build server. | Online · 2/20 online |  | Click to connect",
                "slot 17: FIREWORK_ROCKET \"Join Me\"");
        // bw-2 is the only joinable BedWars server, and the chat line uses its display name
        // "BedWars 2".
        expect("Alex click 11", "proxy: Alex -> bw-2", "[Alex] chat: Connecting to BedWars 2...");
        // The click sends Alex away, so the navigator is reopened before the next click.
        use("Alex");
        expect("Alex click 15", "proxy: Alex -> build-1", "[Alex] chat: Connecting to Build...");
        use("Alex");
        // The lobby tile opens the selector, where lobby-1 shows 1 player and "You are here", and
        // lobby-2 its 7/50.
        expect("Alex click 9", "[Alex] menu: Lobbies");
        expect("Alex look", "slot 12: PRISMARINE \"lobby-1\" | Players: 1 |  | You are here",
                "slot 14: PRISMARINE \"Lobby 2\" | Players: 7/50 |  | Click to join");
    }

    @Test
    void queueSizes() throws Exception {
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        start();
        join("Alex");
        join("Bea");
        use("Bea");
        // Bea joins the SkyWars queue from its tile; the ticks let the queue count update before
        // Alex reopens the menu.
        run("Bea click 13");
        server.tick(5);
        use("Alex");
        expect("Alex look", "slot 13: ENDER_PEARL \"SkyWars\" | 8 playing · 0 open servers | 1 waiting in the queue |  |");
        // Quitting takes Bea out of the queue, so the waiting line has to disappear from the tile.
        run("quit Bea");
        use("Alex");
        assertTrue(expect("Alex look", "slot 13: ENDER_PEARL \"SkyWars\" | 8 playing · 0 open servers |  | Click")
                .stream().noneMatch(line -> line.contains("waiting")));
    }

    @Test
    void joinMe() throws Exception {
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        // Builds 30 requests where i gives id jNN, creator PNN, players i and age i+1 minutes,
        // e.g. i = 28 gives j28 by P28 with 28 players.
        seed("plugins/TorvarenCore/joinme.yml", "requests:\n" + IntStream.range(0, 30).mapToObj(i -> String.format(
                "  - {id: j%02d, creator: P%02d, server: bw-2, game: BedWars, players: %d, created: %dm}", i, i, i, i + 1))
                .collect(Collectors.joining("\n")));
        start();
        join("Alex");
        use("Alex");
        expect("Alex look", "slot 17: FIREWORK_ROCKET \"Join Me\" | Open invitations: 30");
        expect("Alex click 17", "[Alex] menu: Join Me");
        // A page holds 27 heads in slots 0 to 26 with Next at 35; P00 comes first with Players: 0.
        expect("Alex look", "slot 0: PLAYER_HEAD \"P00\" | Game: BedWars on bw-2 | Players: 0 | State: waiting",
                "slot 26: PLAYER_HEAD \"P26\"", "slot 35: ARROW \"Next page\"");
        run("Alex click 35");
        // The second page holds the remaining 3 requests, P27 to P29 in slots 0 to 2, so slot 3
        // stays empty, with Previous at 27.
        List<String> page = expect("Alex look", "slot 0: PLAYER_HEAD \"P27\"", "slot 2: PLAYER_HEAD \"P29\"",
                "slot 27: ARROW \"Previous page\"");
        assertTrue(page.stream().noneMatch(line -> line.contains("slot 3: PLAYER_HEAD")));
        // Slot 1 on page 2 is P28, so the click runs the join command for j28 and connects to
        // bw-2.
        expect("Alex click 1", "[Alex] performs: /joinme join j28", "proxy: Alex -> bw-2");
    }

    /** With the selector off the lobby group quick-plays like any group; without the module there is no join-me tile. */
    @Test
    void groupsFollowTheSwitches() throws Exception {
        // With the selector off and joinme off, the lobby tile moves to slot 10 and quick-plays;
        // the click sends Alex to lobby-2 instead of opening Lobbies.
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        seed("plugins/TorvarenCore/config.yml", "modules:\n  joinme: false\n");
        seed("plugins/TorvarenLobby/config.yml", "features:\n  lobby-selector: false\n");
        start();
        join("Alex");
        use("Alex");
        List<String> menu = expect("Alex look", "slot 10: ENDER_PEARL \"Lobby\" | 8 playing · 2 open servers |  | Click to play");
        assertFalse(menu.stream().anyMatch(line -> line.contains("Join Me")));
        expect("Alex click 10", "proxy: Alex -> lobby-2", "[Alex] chat: Connecting to Lobby 2...");
    }

    @Test
    void queueLinesCanBeSwitchedOff() throws Exception {
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        seed("plugins/TorvarenLobby/config.yml", "features:\n  navigator-queue: false\n");
        start();
        join("Alex");
        join("Bea");
        use("Bea");
        // Bea still clicks the SkyWars tile, yet with navigator-queue off Alex's tile shows no
        // waiting line and "No server" in place of the queue prompt.
        run("Bea click 13");
        use("Alex");
        assertTrue(expect("Alex look", "slot 13: ENDER_PEARL \"SkyWars\" | 8 playing · 0 open servers |  | No server")
                .stream().noneMatch(line -> line.contains("waiting")));
    }

    /** Uses the held item again, past HotbarListener's 200 ms debounce. */
    private void use(String name) throws InterruptedException {
        // The 250 ms sleep clears the 200 ms debounce; expect then waits for the navigator to
        // open.
        Thread.sleep(250);
        expect(name + " use", "[" + name + "] menu: Navigator");
    }
}
