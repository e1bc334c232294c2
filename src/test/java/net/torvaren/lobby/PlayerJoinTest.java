/*
 * Tests check what the lobby plug-in does to a player on joining, changing worlds and quitting:
 * which lobby spawn they get, reset game mode, flight and health, the lobby hotbar in the client's
 * language, welcome titles, and LobbyEnteredEvent and LobbyLeftEvent posted on the core EventBus.
 * listen() records both event types into events in arrival order, and the tests compare that list
 * by equals against events they build themselves. The player hider and build mode, set before a
 * quit, must be reset on the next join.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.torvaren.api.event.EventBus;
import net.torvaren.core.CoreApi;
import net.torvaren.lobby.api.LobbyEnteredEvent;
import net.torvaren.lobby.api.LobbyLeftEvent;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Joining sets the player up; world changes and quits set up and strip them. */
class PlayerJoinTest extends ServerTestBase {

    /**
     * Two lobby worlds, so the least-players rule has a second lobby to place the next joining
     * player in.
     */
    private static final String TWO_LOBBIES = """
            lobbies:
              worlds:
                main:
                  world: world
                second:
                  enabled: true
                  world: second
                  permission: ''
            """;
    private static final String SPAWNS = """
            spawns:
              world: {x: 10.5, y: 65.0, z: 10.5, yaw: 0.0, pitch: 0.0}
              second: {x: 3.5, y: 70.0, z: 3.5, yaw: 0.0, pitch: 0.0}
            """;

    /**
     * Filled by both subscriptions from listen() in arrival order; tests clear it between phases
     * so each assertion sees only the events of its own step.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Each test calls this after start(), fetching the EventBus from the core's injector.
     */
    private void listen() {
        EventBus bus = CoreApi.get().injector().getInstance(EventBus.class);
        bus.subscribe(LobbyEnteredEvent.class, events::add);
        bus.subscribe(LobbyLeftEvent.class, events::add);
    }

    private List<String> look(StandInPlayer player) {
        return run(player.getName() + " look");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void join() throws Exception {
        seed("plugins/TorvarenLobby/config.yml", TWO_LOBBIES);
        seed("plugins/TorvarenLobby/locations.yml", SPAWNS);
        start("world", "second");
        listen();
        StandInPlayer alex = join("Alex");
        // Bruno joins through a raw command carrying the de_DE locale; the ticks let his setup
        // finish before server.player fetches him.
        run("join Bruno de_DE");
        server.tick(5);
        StandInPlayer bruno = server.player("Bruno");

        // least-players: Alex takes the first lobby's spawn, Bruno the emptier second lobby
        List<String> seen = look(alex);
        assertTrue(has(seen, "world world at 10.5 65.0 10.5"), seen.toString());
        assertTrue(has(seen, "game mode ADVENTURE, flight allowed, health 20.0, food 20, saturation 20.0"));
        assertTrue(has(seen, "hotbar 8: LIME_DYE \"Players: visible\""));
        assertTrue(has(look(bruno), "world second at 3.5 70.0 3.5"));
        assertTrue(has(look(bruno), "hotbar 8: LIME_DYE \"Spieler: sichtbar\""), "hotbar in the client's language");

        // Bruno's spawn teleport also fires world-change events (as Paper does); the join events are:
        assertEquals(List.of(
                new LobbyEnteredEvent(alex.getUniqueId(), "world", "", LobbyEnteredEvent.Cause.JOIN),
                new LobbyEnteredEvent(bruno.getUniqueId(), "second", "", LobbyEnteredEvent.Cause.JOIN)),
                events.stream().filter(e -> e instanceof LobbyEnteredEvent in && in.previousWorld().isEmpty()).toList());
        // previousWorld being empty marks the join events; Bruno's world-change events are left
        // out by that filter.
        assertTrue(has(look(bruno), "game mode ADVENTURE, flight allowed"));
        assertTrue(alex.received().contains("title: Welcome / Nice to meet you, Alex!"));
        // A first join gets the "Welcome" title and a chime sound.
        assertTrue(alex.received().contains("sound: minecraft:block.amethyst_block.chime"));

        // Quitting and joining again must give the returning-player title instead.
        run("quit Alex");
        alex = join("Alex");
        assertTrue(alex.received().contains("title: Welcome back / Have fun, Alex!"), alex.received().toString());
    }

    @Test
    void joiningOutsideALobbyWorldGetsNothing() throws Exception {
        // No spawn anywhere: nobody is moved, so a player joining in a world that is no lobby stays bare.
        seed("plugins/TorvarenLobby/config.yml", "worlds: [world]\nlobbies:\n  worlds:\n    main:\n      world: world\n");
        // arena is started first, so Alex joins there; no spawn is seeded, so nothing moves him
        // into the lobby world.
        start("arena", "world");
        listen();
        StandInPlayer alex = join("Alex");
        List<String> seen = look(alex);
        assertTrue(has(seen, "world arena") && has(seen, "hotbar 0: -") && has(seen, "flight not allowed"),
                seen.toString());
        assertFalse(alex.received().stream().anyMatch(line -> line.startsWith("title:")));
        // No lobby was entered, so no event at all may be recorded.
        assertTrue(events.isEmpty());
    }

    @Test
    void worldChangeAndQuit() throws Exception {
        seed("plugins/TorvarenLobby/config.yml", TWO_LOBBIES);
        start("world", "second", "arena");
        listen();
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        // Bob's torvaren.fly grant is checked after leaving; the clear drops the join events
        // recorded so far.
        run("perm Bob torvaren.fly");
        events.clear();

        run("Alex tp arena");
        run("Bob tp arena");
        List<String> seen = look(alex);
        assertTrue(has(seen, "hotbar 0: -") && has(seen, "hotbar 8: -"), "lobby items stripped");
        assertTrue(has(seen, "flight not allowed"));
        assertTrue(has(look(bob), "flight allowed"), "a flight grant keeps flight");
        // Leaving carries the lobby world and the destination, here world to arena with cause
        // WORLD_CHANGE.
        assertEquals(new LobbyLeftEvent(alex.getUniqueId(), "world", "arena", LobbyLeftEvent.Cause.WORLD_CHANGE),
                events.get(0));

        // Switching to survival first shows that entering a lobby sets ADVENTURE again.
        alex.setGameMode(GameMode.SURVIVAL);
        events.clear();
        run("Alex tp world");
        seen = look(alex);
        assertTrue(has(seen, "game mode ADVENTURE, flight allowed"));
        assertTrue(has(seen, "hotbar 0: COMPASS \"Navigator\""));
        assertEquals(List.of(new LobbyEnteredEvent(alex.getUniqueId(), "world", "arena",
                LobbyEnteredEvent.Cause.WORLD_CHANGE)), events);

        // lobby to lobby: both events, the player keeps their state
        events.clear();
        run("Alex tp second");
        assertEquals(List.of(
                new LobbyLeftEvent(alex.getUniqueId(), "world", "second", LobbyLeftEvent.Cause.WORLD_CHANGE),
                new LobbyEnteredEvent(alex.getUniqueId(), "second", "world", LobbyEnteredEvent.Cause.WORLD_CHANGE)),
                events);
        assertTrue(has(look(alex), "hotbar 0: COMPASS"));

        // quit in a lobby: left event; hider and build mode are forgotten
        run("Bob tp world");
        run("op Alex");
        // Slot 8 holds the player hider, and using it hides everyone, so Alex sees nobody.
        run("Alex hold 8");
        run("Alex use");
        assertTrue(has(look(alex), "sees players: nobody"));
        // Building players lose the lobby hotbar; both the hider and build mode must be gone after
        // the rejoin.
        run("Alex /build");
        assertTrue(has(look(alex), "hotbar 0: -"), "building players have no lobby items");
        events.clear();
        run("quit Alex");
        // A quit posts LobbyLeftEvent from the current lobby with no destination world and cause
        // QUIT.
        assertEquals(List.of(new LobbyLeftEvent(alex.getUniqueId(), "second", "", LobbyLeftEvent.Cause.QUIT)), events);
        alex = join("Alex");
        seen = look(alex);
        assertTrue(has(seen, "game mode ADVENTURE"), seen.toString());
        assertTrue(has(seen, "hotbar 8: LIME_DYE \"Players: visible\""));
        // After the rejoin Alex is in adventure, the hider shows visible again, and he sees Bob.
        assertTrue(has(seen, "sees players: Bob"));
    }
}
