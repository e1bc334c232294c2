/*
 * Checks the configured custom hotbar items: their slots and permission gate, the action list
 * bound to each kind of click, the server actions, and the warnings for broken config lines. Each
 * test seeds servers.yml or config.yml before start, then holds a slot and clicks through use,
 * which first waits out the click debounce. Console and proxy results show up in the server
 * output, often a few ticks later, so they are awaited with tickUntil and matched by substring
 * through printed. A server listed in servers.yml goes through the proxy queue; any other name
 * goes out as a BungeeCord plugin message.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Custom items run their actions per click; unknown servers go through BungeeCord. */
class CustomItemsTest extends ServerTestBase {

    /**
     * One group with one server; the group action of the travel item and the known item of the
     * second test both end at survival-1.
     */
    private static final String SERVERS = """
            groups:
              survival: {display-name: "Survival"}
            servers:
              survival-1: {group: survival, display-name: "Survival 1", status: {players: 3, max-players: 50}}
            """;

    /** Uses the held item after the click debounce has passed. */
    private List<String> use(StandInPlayer player, String flags) throws InterruptedException {
        // 250 ms is longer than the click debounce, so every call to use counts as a fresh click.
        Thread.sleep(250);
        return said(player, player.getName() + " use " + flags);
    }

    private boolean printed(String text) {
        // Matches a substring of any output line, so a prefix such as the plugin tag doesn't have
        // to be spelled out.
        return server.output().stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void customItems() throws Exception {
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        seed("plugins/TorvarenLobby/config.yml", """
                custom-items:
                  tool:
                    slot: 2
                    material: EMERALD
                    name: "Tool"
                    actions:
                      right-click: ["message: Hi %player%", "sound: entity.experience_orb.pickup 0.6 1.2", "actionbar: bar"]
                      left-click: ["player: setvoid", "console: setvoid off %world%"]
                      shift-left-click: ["menu: profile"]
                  travel:
                    slot: 5
                    actions: ["group: survival"]
                  vip:
                    slot: 7
                    permission: lobby.vip
                    actions: ["message: vip"]
                """);
        start("world", "other");
        var alex = join("Alex");
        assertEquals("EMERALD", alex.getInventory().getItem(2).getType().name());
        // The vip item goes into slot 7 only with lobby.vip, which the player doesn't have at
        // join.
        assertNull(alex.getInventory().getItem(7), "the vip item needs its permission");

        run("Alex hold 2");
        assertEquals(List.of("chat: Hi Alex", "sound: minecraft:entity.experience_orb.pickup", "actionbar: bar"),
                use(alex, ""));
        // The config has no shift-right-click binding, so a sneaking right click runs the plain
        // right-click list.
        assertEquals(List.of("chat: Hi Alex", "sound: minecraft:entity.experience_orb.pickup", "actionbar: bar"),
                use(alex, "sneak"), "shift right click falls back to the right click");
        var left = use(alex, "left");
        // The player action runs /setvoid as the player, who lacks its permission; the console
        // action then runs with full rights, and its reply appears in the output afterwards.
        assertEquals(List.of("performs: /setvoid", "chat: You don't have permission to do that."), left);
        assertTrue(server.tickUntil(() -> printed("[CONSOLE] chat: Void teleport is off in world."), 100));
        assertEquals(List.of("menu: Profile"), use(alex, "left sneak"));

        run("Alex hold 5");
        use(alex, "");
        // The group action connects to survival-1, the only server of that group, through the
        // proxy queue.
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: Connecting to Survival 1..."), 100));
        assertTrue(printed("[TorvarenCore] proxy: Alex -> survival-1"));

        run("perm Alex lobby.vip");
        run("Alex tp other");
        run("Alex tp world");
        // Granting the permission doesn't hand out the item at once; leaving the lobby world and
        // coming back rebuilds the hotbar with it.
        assertEquals("PAPER", alex.getInventory().getItem(7).getType().name(), "granted, the item comes with the next entry");
    }

    @Test
    void unknownServersGoThroughBungeeCord() throws Exception {
        seed("plugins/TorvarenCore/servers.yml", SERVERS);
        seed("plugins/TorvarenLobby/config.yml", """
                custom-items:
                  hub: {slot: 5, actions: ["server: hub-9"]}
                  known: {slot: 6, actions: ["server: survival-1"]}
                """);
        start();
        var alex = join("Alex");
        run("Alex hold 5");
        // hub-9 is not in servers.yml, so the connect goes out at once as a BungeeCord plugin
        // message with Connect and the name, after a chat line and a teleport sound.
        assertEquals(List.of("chat: Connecting to hub-9...", "sound: minecraft:entity.enderman.teleport",
                "plugin message BungeeCord: Connect hub-9"), use(alex, ""));
        run("Alex hold 6");
        use(alex, "");
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: Connecting to Survival 1..."), 100));
        assertTrue(printed("[TorvarenCore] proxy: Alex -> survival-1"), "a known server goes through the queue");
        // Exactly one plugin message in total shows that survival-1 did not also go out over
        // BungeeCord.
        assertEquals(1, alex.received().stream().filter(line -> line.startsWith("plugin message")).count());
    }

    @Test
    void brokenLinesAreWarnedAndClickRulesHold() throws Exception {
        seed("plugins/TorvarenLobby/config.yml", """
                custom-items:
                  broken:
                    slot: 5
                    actions:
                      right-click: ["teleport: x", "menu: shop", "server: a b", "message: ok"]
                      shift-right-click: []
                      middle-click: ["message: x"]
                  plain:
                    slot: 6
                    actions: ["message: plain", "lobby: nowhere"]
                  noslot:
                    actions: ["message: y"]
                """);
        start();
        // Every broken line is reported at start, each under its config path: unknown action
        // types, menus and clicks, a server action with two words, an item with no slot (which is
        // skipped), and slot 6 taken by both silent-lobby and custom-items.plain.
        for (String warning : new String[] {
                "custom-items.broken.actions.right-click: unknown action type 'teleport'",
                "custom-items.broken.actions.right-click: unknown menu 'shop'",
                "custom-items.broken.actions.right-click: action 'server' takes a single name, got 'a b'",
                "custom-items.broken.actions.middle-click: unknown click",
                "custom-items.noslot.slot: needs a hotbar slot from 0 to 8, the item is skipped",
                "hotbar slot 6 is used by silent-lobby, custom-items.plain, the last one wins"})
            assertTrue(printed("WARN config.yml: " + warning), warning);
        var alex = join("Alex");
        run("Alex hold 5");
        // Only message: ok is valid in this right-click list; the broken lines are dropped and the
        // remaining one still runs.
        assertEquals(List.of("chat: ok"), use(alex, ""), "the good line of a broken list still runs");
        // said is called without the sleep of use, so this click falls inside the debounce and
        // nothing happens.
        assertEquals(List.of(), said(alex, "Alex use"), "a second click inside the debounce is ignored");
        // The empty shift-right-click list counts as a binding of its own and so runs nothing,
        // instead of falling back to the right-click list.
        assertEquals(List.of(), use(alex, "sneak"), "an empty shift binding wins over the plain click");

        run("Alex hold 6");
        // A list given without click keys is bound to right clicks only, so a left click does
        // nothing.
        assertEquals(List.of(), use(alex, "left"), "a plain list runs on right clicks only");
        // lobby: nowhere names no enabled world lobby, so that action plays the bass sound and
        // logs a message instead of moving the player.
        assertEquals(List.of("chat: plain", "sound: minecraft:block.note_block.bass"), use(alex, ""));
        assertTrue(printed("Custom item action 'lobby: nowhere' points to no enabled world lobby"));
    }
}
