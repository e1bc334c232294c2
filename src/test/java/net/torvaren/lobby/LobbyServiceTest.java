package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.torvaren.api.event.Subscription;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.lobby.api.LobbyApi;
import net.torvaren.lobby.api.LobbyHotbarItem;
import net.torvaren.lobby.api.LobbyMenu;
import net.torvaren.lobby.api.LobbyMenuEntry;
import net.torvaren.lobby.api.LobbyService;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The LobbyService other plug-ins use, as in the README's example. */
class LobbyServiceTest extends ServerTestBase {

    /**
     * The seed files are written before start(), so they are in place when the plug-ins come up;
     * "arena" is started as a world but configured as no lobby, which makes it the non-lobby world
     * in every check.
     */
    private LobbyService startLobby() throws Exception {
        // Only lobby-2 carries a status (4 players); lobby-1 has none, and lobbies() later lists
        // only lobby-2 as a SERVER entry while lobbyServers() returns both.
        seed("plugins/TorvarenCore/servers.yml", """
                servers:
                  lobby-1: {group: lobby}
                  lobby-2: {group: lobby, status: {players: 4}}
                """);
        seed("plugins/TorvarenLobby/config.yml", """
                lobbies:
                  worlds:
                    main: {world: world}
                    vip: {world: premium, permission: torvaren.lobby.premium}
                """);
        // Only y is set per world; the later look at "0.5 70.0 0.5" shows x and z ending up as
        // 0.5, and arena has no entry, so spawn("arena") is empty.
        seed("plugins/TorvarenLobby/locations.yml", "spawns:\n  world: {y: 70}\n  premium: {y: 80}\n");
        start("world", "premium", "arena");
        return LobbyApi.get();
    }

    @Test
    void lobbyService() throws Exception {
        LobbyService lobby = startLobby();
        Player alex = join("Alex");
        // worlds() holds the configured world names, not the lobby ids main and vip, and leaves
        // arena out.
        assertEquals(Set.of("world", "premium"), lobby.worlds());
        assertTrue(lobby.isLobbyWorld(server.getWorld("premium")));
        assertFalse(lobby.isLobbyWorld(server.getWorld("arena")));
        assertEquals(80.0, lobby.spawn("premium").orElseThrow().getY());
        assertTrue(lobby.spawn("arena").isEmpty());
        // Outside a lobby, spawnFor still points at the main lobby's world, and sendToSpawn brings
        // Alex back there at y 70.
        run("Alex tp arena");
        assertFalse(lobby.inLobby(alex));
        assertEquals("world", lobby.spawnFor(alex).orElseThrow().getWorld().getName());
        assertTrue(lobby.sendToSpawn(alex));
        assertTrue(lobby.inLobby(alex));
        expect("Alex look", "look: world world at 0.5 70.0 0.5");
        // World lobbies come in config order with their world name as location, followed by the
        // lobby server entry.
        assertEquals(List.of("main WORLD world", "vip WORLD premium", "lobby-2 SERVER lobby-2"), lobby.lobbies().stream()
                .map(info -> info.id() + " " + info.kind() + " " + info.location()).toList());
        assertEquals(List.of("lobby-1", "lobby-2"), lobby.lobbyServers().stream().map(NetworkServer::name).toList());
        // An unknown id returns false; "LOBBY-2" reaching lobby-2 shows the id is matched without
        // regard to case.
        assertFalse(lobby.travel(alex, "nowhere"));
        expect(() -> assertTrue(lobby.travel(alex, "LOBBY-2")), "proxy: Alex -> lobby-2");
        run("op Alex");
        // titles is indexed by LobbyMenu ordinal, so its order has to follow the enum's
        // declaration order: Navigator 0, Profile 1, Lobbies 2, and so on.
        String[] titles = {"Navigator", "Profile", "Lobbies", "Language", "Friends", "Party", "Nick Tool"};
        for (LobbyMenu menu : LobbyMenu.values()) {
            expect(() -> assertTrue(lobby.open(alex, menu), menu.name()), "[Alex] menu: " + titles[menu.ordinal()]);
        }
        alex.closeInventory();

        // The icon function reads bells each time it renders, so setting it to 3 and calling
        // refreshHotbar must show BELL x3, proving the icon is rebuilt rather than kept.
        AtomicInteger bells = new AtomicInteger(1);
        // Slot 5 gets the bell; its click handler answers with "left" or "right" so the test can
        // tell which click kind reached it.
        Subscription hotbar = lobby.addHotbarItem(LobbyHotbarItem.of("minigames", 5,
                viewer -> new ItemStack(Material.BELL, bells.get()),
                click -> click.player().sendMessage(Component.text(click.left() ? "left" : "right"))));
        // The navigator entry's click opens the lobby selector, so clicking the totem leads into
        // the Lobbies menu where the MAP selector entry sits.
        Subscription tile = lobby.addNavigatorEntry(LobbyMenuEntry.of("arena",
                viewer -> new ItemStack(Material.TOTEM_OF_UNDYING),
                context -> lobby.open(context.player(), LobbyMenu.LOBBY_SELECTOR)));
        Subscription card = lobby.addProfileEntry(LobbyMenuEntry.of("card", viewer -> new ItemStack(Material.DIAMOND),
                context -> context.player().sendMessage(Component.text("card"))));
        Subscription pick = lobby.addSelectorEntry(LobbyMenuEntry.of("pick", viewer -> new ItemStack(Material.MAP),
                context -> context.player().sendMessage(Component.text("pick"))));
        server.tick(2);
        run("Alex hold 5");
        // A plain use arrives as a right click; the 250 ms sleep gets past the hotbar debounce
        // before the left-click use.
        expect("Alex use", "[Alex] chat: right");
        Thread.sleep(250);
        expect("Alex use left", "[Alex] chat: left");
        bells.set(3);
        lobby.refreshHotbar(alex);
        expect("Alex look", "hotbar 5: BELL x3");
        expect(() -> lobby.open(alex, LobbyMenu.NAVIGATOR), "[Alex] menu: Navigator");
        // slotOf looks the slot up in the open menu, so the test does not depend on where added
        // entries are placed.
        expect("Alex click " + slotOf("Alex", "TOTEM_OF_UNDYING"), "[Alex] menu: Lobbies");
        expect("Alex click " + slotOf("Alex", "MAP"), "[Alex] chat: pick");
        expect(() -> lobby.open(alex, LobbyMenu.PROFILE), "[Alex] menu: Profile");
        expect("Alex click " + slotOf("Alex", "DIAMOND"), "[Alex] chat: card");

        // Unsubscribing all four handles has to remove every extension; after the tick slot 5 is
        // empty again.
        for (Subscription handle : List.of(hotbar, tile, card, pick)) handle.unsubscribe();
        server.tick(2);
        expect("Alex look", "hotbar 5: -");
        // gone is indexed by the ordinal of NAVIGATOR, PROFILE and LOBBY_SELECTOR, which are 0, 1
        // and 2, matching totem, diamond and map.
        String[] gone = {"TOTEM_OF_UNDYING", "DIAMOND", "MAP"};
        for (LobbyMenu menu : List.of(LobbyMenu.NAVIGATOR, LobbyMenu.PROFILE, LobbyMenu.LOBBY_SELECTOR)) {
            expect(() -> lobby.open(alex, menu), "[Alex] menu: " + titles[menu.ordinal()]);
            // Each menu must still open with its title, but no slot line may show the material of
            // the entry that was removed from it.
            assertTrue(expect("Alex look", "menu \"" + titles[menu.ordinal()]).stream()
                    .noneMatch(line -> line.contains(": " + gone[menu.ordinal()])), menu.name());
        }
    }

    /** An API item takes a built-in item's slot and gives it back; hidden or failing entries are left out; no items outside the lobby. */
    @Test
    void extensionRules() throws Exception {
        // Slot 0 normally holds the Navigator compass; the "over" item takes it, and unsubscribing
        // must bring the compass back.
        LobbyService lobby = startLobby();
        Player alex = join("Alex");
        Subscription over = lobby.addHotbarItem(LobbyHotbarItem.of("over", 0, viewer -> new ItemStack(Material.BELL),
                click -> { }));
        // visible() returns false only for Alex, so slot 6 must stay empty for him although the
        // item is registered.
        lobby.addHotbarItem(new LobbyHotbarItem() {
            @Override public String id() { return "hidden"; }
            @Override public int slot() { return 6; }
            @Override public ItemStack icon(Player viewer) { return new ItemStack(Material.DIAMOND); }
            @Override public void click(net.torvaren.lobby.api.HotbarClick click) { }
            @Override public boolean visible(Player viewer) { return !viewer.getName().equals("Alex"); }
        });
        // This entry's icon throws; the navigator must still open, with the broken entry left out.
        lobby.addNavigatorEntry(LobbyMenuEntry.of("broken", viewer -> { throw new IllegalStateException("boom"); },
                context -> { }));
        server.tick(2);
        expect("Alex look", "hotbar 0: BELL", "hotbar 6: -");
        expect(() -> assertTrue(lobby.open(alex, LobbyMenu.NAVIGATOR)), "[Alex] menu: Navigator");
        over.unsubscribe();
        server.tick(2);
        expect("Alex look", "hotbar 0: COMPASS \"Navigator\"");
        // The inventory is cleared after the teleport, so anything in slot 0 afterwards could only
        // come from refreshHotbar, which must add nothing outside a lobby.
        run("Alex tp arena");
        alex.getInventory().clear();
        lobby.refreshHotbar(alex);
        expect("Alex look", "hotbar 0: -");
    }

    /** The slot of the first item of that material in the open menu. */
    private int slotOf(String name, String material) {
        // expect waits for a line holding ": MATERIAL"; the regex keeps the number after "slot",
        // e.g. "slot 11: TOTEM_OF_UNDYING ..." gives 11, and orElseThrow fails the test when no
        // slot line matches.
        return expect(name + " look", ": " + material).stream().filter(line -> line.contains(": " + material))
                .map(line -> line.replaceAll(".*slot (\\d+): .*", "$1")).map(Integer::parseInt).findFirst().orElseThrow();
    }
}
