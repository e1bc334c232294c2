/*
 * Tests /setspawn and /setvoid: what they answer, what they write to TorvarenLobby's locations.yml
 * and what changes in the worlds. Setting a spawn turns a world into a lobby world: a player there
 * gets the compass in slot 0 and may fly. Clearing the spawn takes both away again. The refusal
 * tests cover missing permissions, console use, bad heights, unknown worlds and tab completion.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** /setspawn and /setvoid write locations.yml, answer with hints, and the worlds follow. */
class SpawnCommandsTest extends ServerTestBase {

    /**
     * Reads the file fresh on each call, so each check sees what the last command wrote.
     */
    private String locations() throws IOException {
        return Files.readString(dir.resolve("plugins/TorvarenLobby/locations.yml"));
    }

    @Test
    void setSpawn() throws Exception {
        start("world", "other");
        var alex = join("Alex");
        var bob = join("Bob");
        run("perm Alex torvaren.lobby.setspawn");
        run("perm Alex torvaren.lobby.setvoid");
        // Bob waits in "other" before it has a spawn, so his slot 0 starts empty.
        run("Bob tp other");
        run("Alex tp other 10 70 10");
        assertNull(bob.getInventory().getItem(0));
        // The tip about /setvoid comes before the confirmation because no void height is set yet.
        assertEquals(List.of("chat: Tip: set a void height with /setvoid [height].",
                "chat: Spawn of other set to 10.0 70.0 10.0."),
                answered(alex, "Alex /setspawn", "chat: Spawn of other set to 10.0 70.0 10.0."));
        assertTrue(locations().contains("spawns:\n  other:\n    x: 10.0\n    y: 70.0\n    z: 10.0"), locations());
        // Bob gets the lobby hotbar and flight without moving, because the spawn alone made
        // "other" a lobby world.
        assertEquals("COMPASS", bob.getInventory().getItem(0).getType().name(), "other became a lobby world");
        assertTrue(bob.getAllowFlight());

        // A void height of 80 lies above the spawn's y of 70, so both commands warn about it.
        answered(alex, "Alex /setvoid 80", "chat: The spawn of other lies below 80.0.");
        assertTrue(answered(alex, "Alex /setspawn", "chat: Spawn of other set to 10.0 70.0 10.0.")
                .contains("chat: This spawn lies below the void height 80.0."));

        assertEquals(List.of("chat: Spawn of other removed."),
                answered(alex, "Alex /setspawn clear", "chat: Spawn of other removed."));
        // Clearing leaves an empty spawns map in the file rather than dropping the key.
        assertTrue(locations().contains("spawns: {}"), locations());
        assertNull(bob.getInventory().getItem(0), "other is no lobby world any more");
        assertFalse(bob.getAllowFlight());
    }

    @Test
    void setSpawnRefusals() {
        start();
        var alex = join("Alex");
        assertEquals(List.of("chat: You don't have permission to do that."), said(alex, "Alex /setspawn"));
        assertTrue(run("/setspawn").contains("[CONSOLE] chat: Only players can use this."));
        run("perm Alex torvaren.lobby.setspawn");
        assertEquals(List.of("chat: world has no spawn."), said(alex, "Alex /setspawn clear"));
        assertTrue(run("tab Alex /setspawn ").contains("[Alex] tab: clear"));
        // With no coordinates given, the spawn is taken from Alex's position, expected at 0.5 64.0
        // 0.5 after joining.
        answered(alex, "Alex /setspawn", "chat: Spawn of world set to 0.5 64.0 0.5.");
        // The subcommand is matched regardless of case: REMOVE works like clear.
        answered(alex, "Alex /setspawn REMOVE", "chat: Spawn of world removed.");
    }

    @Test
    void setVoid() throws Exception {
        start("world", "other");
        var alex = join("Alex");
        run("perm Alex torvaren.lobby.setvoid");
        // Without arguments the command reports the current state and then its usage.
        assertEquals(List.of("chat: No void height set in world.", "chat: Usage: /setvoid [height|here|off] [world]"),
                said(alex, "Alex /setvoid"));
        assertEquals(List.of("chat: Void height in world set to 12.5.",
                "chat: No spawn is set yet: use /setspawn so fallen players have a place to go."),
                answered(alex, "Alex /setvoid 12.5", "chat: No spawn is set yet: use /setspawn so fallen players have a place to go."));
        assertTrue(locations().contains("void-heights:\n  world: 12.5"), locations());
        assertTrue(said(alex, "Alex /setvoid").contains("chat: Void height in world: 12.5"));

        run("Alex move 3 20.7 3");
        // The height for "here" is the player's y rounded down: 20.7 becomes 20.0.
        answered(alex, "Alex /setvoid here", "chat: Void height in world set to 20.0.");
        answered(alex, "Alex /setvoid OFF", "chat: Void teleport is off in world.");
        // Turning the void off removes the world's entry from void-heights.
        assertFalse(locations().contains("world:"), locations());
        // A height can be stored for a world with no spawn, with a warning that it has no effect
        // there.
        assertTrue(answered(alex, "Alex /setvoid 5 other", "chat: Void height in other set to 5.0.")
                .contains("chat: other is no lobby world, the void height has no effect there."));
        assertTrue(locations().contains("other: 5.0"), locations());

        assertTrue(run("tab Alex /setvoid ").contains("[Alex] tab: off, here, -64, 0"));
        assertTrue(run("tab Alex /setvoid 3 o").contains("[Alex] tab: other"));
    }

    @Test
    void setVoidRefusals() {
        start();
        var alex = join("Alex");
        assertEquals(List.of("chat: You don't have permission to do that."), said(alex, "Alex /setvoid 3"));
        // Without the permission, no completions are offered.
        assertTrue(run("tab Alex /setvoid ").contains("[Alex] tab: (none)"));
        run("perm Alex torvaren.lobby.setvoid");
        // Java's Double.parseDouble accepts NaN and Infinity, yet both must be refused as heights.
        for (String value : new String[] {"abc", "NaN", "Infinity"})
            assertEquals(List.of("chat: " + value + " is not a height."), said(alex, "Alex /setvoid " + value));
        assertEquals(List.of("chat: There is no world named nowhere."), said(alex, "Alex /setvoid 3 nowhere"));
        assertTrue(run("/setvoid 3").contains("[CONSOLE] chat: Usage: /setvoid [height|here|off] [world]"));
        // "here" needs a position, and the console has none, so it is rejected as a height.
        assertTrue(run("/setvoid here world").contains("[CONSOLE] chat: here is not a height."), "the console stands nowhere");
    }
}
