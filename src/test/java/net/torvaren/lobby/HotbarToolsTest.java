/*
 * Exercises the built-in hotbar tools, one per test: the premium lobby item (as a world and as a
 * server), the player hider, the silent lobby, the nick tool and the cosmetics menu. State is read
 * back with the look command, whose lines list hotbar slots, open menu slots, the player's world
 * and position, and which players that player sees. The use helper waits out the debounce, holds a
 * slot and right-clicks it; grant adds permissions and then rebuilds the hotbar, because items
 * gated by a permission only appear when the hotbar is built.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.torvaren.lobby.api.LobbyApi;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The premium item, player hider, silent lobby, nick tool and cosmetics. */
class HotbarToolsTest extends ServerTestBase {

    /** Right-clicks the item in a hotbar slot, past HotbarListener's 200 ms debounce; returns what came back. */
    private List<String> use(StandInPlayer player, int slot) throws InterruptedException {
        Thread.sleep(250);
        run(player.getName() + " hold " + slot);
        return said(player, player.getName() + " use");
    }

    /**
     * Returns the look lines that the asserts below scan for world, position, hotbar, menu slots
     * and visible players.
     */
    private List<String> look(StandInPlayer player) {
        return run(player.getName() + " look");
    }

    /**
     * Substring match, so an assert can check one fragment of a longer look line.
     */
    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Grants permissions and gives the hotbar again, as the lobby does for a fresh join. */
    private void grant(StandInPlayer player, String... nodes) {
        for (String node : nodes) run("perm " + player.getName() + " " + node);
        // Without this rebuild, a newly granted permission would not bring its item into the
        // hotbar until the next join.
        LobbyApi.get().refreshHotbar(player);
    }

    @Test
    void premiumLobby() throws Exception {
        seed("plugins/TorvarenLobby/config.yml", """
                lobbies:
                  worlds:
                    main:
                      world: world
                    premium:
                      enabled: true
                      world: premium
                      permission: torvaren.lobby.premium
                """);
        // The premium spawn lies at 5 70 5, which is where the granted player lands.
        seed("plugins/TorvarenLobby/locations.yml", "spawns:\n  premium: {x: 5.0, y: 70.0, z: 5.0}\n");
        start("world", "premium");
        StandInPlayer alex = join("Alex");
        // The premium item appears in slot 7 even without the permission; the permission is
        // checked only when the item is used.
        assertTrue(has(look(alex), "hotbar 7: TNT \"Premium Lobby\""));

        assertEquals(List.of("chat: The premium lobby is for premium players only.",
                "sound: minecraft:block.note_block.bass"), use(alex, 7));
        // The refused use leaves the player in the main world.
        assertTrue(has(look(alex), "world world"));

        grant(alex, "torvaren.lobby.premium");
        assertTrue(use(alex, 7).contains("sound: minecraft:entity.enderman.teleport"));
        assertTrue(has(look(alex), "world premium at 5.0 70.0 5.0"));
        // A second use inside the premium world only answers on the action bar and moves nobody.
        assertEquals(List.of("actionbar: You are already in the premium lobby."), use(alex, 7));
    }

    @Test
    void premiumLobbyServer() throws Exception {
        // The %s in the online status is filled by formatted at each step; the server's
        // properties.permission gates it, and the display-name markup doesn't appear in the chat
        // line.
        String servers = """
                servers:
                  lobby-1: {group: lobby}
                  premium-1:
                    group: lobby
                    display-name: "<gold>Premium 1"
                    properties: {permission: torvaren.lobby.premium}
                    status: {online: %s}
                """;
        start();
        // With neither a premium world nor a premium server there is nothing to travel to, so slot
        // 7 stays empty.
        assertTrue(has(look(join("Alex")), "hotbar 7: -"), "no premium destination, no item");
        // The player leaves and joins again after servers.yml is seeded, so the hotbar is built
        // with the premium server known.
        run("quit Alex");
        seed("plugins/TorvarenCore/servers.yml", servers.formatted("false"));
        StandInPlayer alex = join("Alex");
        grant(alex, "torvaren.lobby.premium");
        // An offline premium server is refused with the bass sound, and the display name appears
        // without its markup.
        assertEquals(List.of("chat: Premium 1 can't be reached right now.", "sound: minecraft:block.note_block.bass"),
                use(alex, 7));
        // The file is rewritten as online with three players, and the next use goes through the
        // proxy queue without a restart.
        seed("plugins/TorvarenCore/servers.yml", servers.formatted("true, players: 3"));
        use(alex, 7);
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: Connecting to Premium 1..."), 100));
        assertTrue(server.output().contains("[TorvarenCore] proxy: Alex -> premium-1"));
    }

    @Test
    void playerHider() throws Exception {
        start();
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        assertEquals(List.of("actionbar: Other players are now hidden", "sound: minecraft:entity.experience_orb.pickup"),
                use(alex, 8));
        List<String> seen = look(alex);
        assertTrue(has(seen, "hotbar 8: GRAY_DYE \"Players: hidden\"") && has(seen, "sees players: nobody"));
        // Hiding works one way only: the hidden players still see the player who hid them.
        assertTrue(has(look(bob), "sees players: Alex"), "hiding is one-way");

        // A second toggle inside the cooldown is refused with the wait time, and the three-second
        // sleep below lets the next toggle through.
        assertEquals(List.of("actionbar: Please wait 3s."), use(alex, 8));
        assertTrue(has(look(alex), "sees players: nobody"), "a refused toggle changes nothing");
        Thread.sleep(3000);
        assertEquals("actionbar: Other players are now visible", use(alex, 8).get(0));
        seen = look(alex);
        assertTrue(has(seen, "hotbar 8: LIME_DYE \"Players: visible\"") && has(seen, "sees players: Bob"));
    }

    @Test
    void silentLobby() throws Exception {
        start();
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        // Slot 6 stays empty until torvaren.lobby.silent is granted.
        assertTrue(has(look(alex), "hotbar 6: -"), "the item needs torvaren.lobby.silent");
        grant(alex, "torvaren.lobby.silent");
        assertTrue(has(look(alex), "hotbar 6: AMETHYST_SHARD \"Silent Lobby: off\""));

        assertEquals(List.of("actionbar: Silent lobby on", "sound: minecraft:block.beacon.activate"), use(alex, 6));
        List<String> seen = look(alex);
        assertTrue(has(seen, "hotbar 6: ECHO_SHARD \"Silent Lobby: on\"") && has(seen, "sees players: nobody"));
        // Silent lobby hides in both directions, unlike the player hider.
        assertTrue(has(look(bob), "sees players: nobody"), "nobody sees a silent player");
        int before = alex.received().size();
        // Twenty ticks later the only new line for the silent player is the chime.
        server.tick(20);
        assertEquals(List.of("sound: minecraft:block.amethyst_block.chime"),
                alex.received().subList(before, alex.received().size()), "the effect ends with a chime");

        assertFalse(said(bob, "Bob chat hello").isEmpty());
        // Chat from others never reaches the silent player, but the silent player's own chat still
        // reaches them.
        assertFalse(alex.received().contains("chat: <Bob> hello"), "chat is kept from silent players");
        assertTrue(said(alex, "Alex chat me").contains("chat: <Alex> me"));
        assertTrue(bob.received().contains("chat: <Alex> me"));

        assertEquals(List.of("actionbar: Please wait 3s."), use(alex, 6));
        run("perm Alex -torvaren.lobby.silent");
        Thread.sleep(3000);
        // With the permission gone, even switching silent lobby off is refused; the later off
        // message shows it stayed on until the permission came back.
        assertEquals(List.of("chat: You don't have permission to do that."), use(alex, 6));
        grant(alex, "torvaren.lobby.silent");
        assertEquals(List.of("actionbar: Silent lobby off", "sound: minecraft:block.beacon.deactivate"),
                use(alex, 6));
        assertTrue(has(look(alex), "sees players: Bob") && has(look(bob), "sees players: Alex"));
    }

    @Test
    void nickTool() throws Exception {
        // A nick pool of a single name makes the random nick predictable.
        seed("plugins/TorvarenCore/config.yml", "nick:\n  names: [Pixelfox]\n");
        start();
        StandInPlayer alex = join("Alex");
        // Without nick permissions the nick tool isn't in the hotbar.
        assertTrue(has(look(alex), "hotbar 2: -"), "no nick permission, no nick tool");
        grant(alex, "torvaren.nick.use", "torvaren.nick.auto");
        assertTrue(use(alex, 2).contains("menu: Nick Tool"));
        List<String> seen = look(alex);
        assertTrue(has(seen, "slot 10: PLAYER_HEAD \"Alex\" (head of Alex) | You are not nicked. | Auto nick: off"));
        assertTrue(has(seen, "slot 12: NAME_TAG \"Random Nick\""));
        // While the player isn't nicked, slot 16 is a plain glass pane; once nicked it becomes the
        // Remove Nick barrier naming the nick.
        assertTrue(has(seen, "slot 16: GRAY_STAINED_GLASS_PANE"), "nothing to remove yet");

        run("Alex click 12");
        // The nick result arrives a few ticks after the click, so it is awaited.
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: You are now nicked as Pixelfox."), 100));
        run("Alex click 14");
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: Auto nick on"), 100));
        seen = look(alex);
        assertTrue(has(seen, "| Nickname: Pixelfox | Auto nick: on"), seen.toString());
        assertTrue(has(seen, "slot 16: BARRIER \"Remove Nick\" | Click to drop Pixelfox"));

        run("Alex click 16");
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: Your nick was removed."), 100));
        // The auto-nick reminder comes two ticks after the removal message.
        server.tick(2);
        assertTrue(alex.received().contains("chat: Auto nick is still on and nicks you again on your next join."));
        assertTrue(has(look(alex), "| You are not nicked. | Auto nick: on"));
    }

    @Test
    void cosmetics() throws Exception {
        start();
        StandInPlayer alex = join("Alex");
        assertTrue(use(alex, 3).stream().anyMatch(line -> line.startsWith("menu: Cosmetics")));
        // Opened from the hotbar, the cosmetics menu has no back arrow; opened through slot 34 of
        // the profile menu it has one in slot 9, which leads back to the profile.
        assertFalse(has(look(alex), "slot 9: ARROW"), "opened from the hotbar there is no back");

        assertTrue(use(alex, 4).contains("menu: Profile"));
        assertTrue(has(look(alex), "slot 34: CHEST \"Cosmetics\" | Owned: 0/"));
        assertTrue(said(alex, "Alex click 34").stream().anyMatch(line -> line.startsWith("menu: Cosmetics")));
        assertTrue(has(look(alex), "slot 9: ARROW \"Back\""));
        assertTrue(said(alex, "Alex click 9").contains("menu: Profile"));
    }
}
