/*
 * Drives the lobby build command on a running server and checks each step by the chat reply, the
 * game mode and the hotbar. A player with torvaren.lobby.build toggles the own build mode, and a
 * player with torvaren.lobby.build.others ends it for someone else. The second test covers
 * refusals, unknown names, the own name in lower case, the console, a revoked permission and
 * leaving the lobby world.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

/** /build (lobbybuild) toggles the own build mode, takes it from others and completes names. */
class BuildCommandTest extends ServerTestBase {

    @Test
    void buildCommand() {
        start();
        var alex = join("Alex");
        var bob = join("Bob");
        run("perm Alex torvaren.lobby.build");
        // Turning build mode on switches the player to creative and clears all nine hotbar slots,
        // which the loop below checks slot by slot.
        assertEquals(List.of("chat: Build mode on."), said(alex, "Alex /build"));
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        for (int slot = 0; slot < 9; slot++) assertNull(alex.getInventory().getItem(slot), "hotbar removed");
        assertEquals(List.of("chat: Build mode off."), said(alex, "Alex /lobbybuild"));
        // Leaving build mode inside the lobby world gives adventure mode back and rebuilds the
        // hotbar, so slot 0 holds the compass again.
        assertEquals(GameMode.ADVENTURE, alex.getGameMode());
        assertEquals("COMPASS", alex.getInventory().getItem(0).getType().name(), "hotbar restored");

        // Build mode goes back on so the second player has someone to take it from.
        run("Alex /build");
        run("perm Bob torvaren.lobby.build.others");
        assertTrue(run("tab Bob /build ").contains("[Bob] tab: Alex"));
        assertEquals(List.of("chat: Alex is no longer in build mode."), said(bob, "Bob /build Alex"));
        assertTrue(alex.received().contains("chat: Bob took you out of build mode."));
        assertEquals(GameMode.ADVENTURE, alex.getGameMode());
        assertEquals("COMPASS", alex.getInventory().getItem(0).getType().name());

        // The console names no player and has no build mode of its own, so it only gets the usage
        // line.
        assertTrue(run("/build").contains("[CONSOLE] chat: Usage: /lobbybuild [player]"));
    }

    @Test
    void refusalsAndEdges() {
        // Two worlds are loaded so the player can later leave the lobby world with tp.
        start("world", "other");
        var alex = join("Alex");
        var bob = join("Bob");
        assertEquals(List.of("chat: You don't have permission to do that."), said(alex, "Alex /build"));
        assertEquals(List.of("chat: You don't have permission to do that."), said(bob, "Bob /build Alex"));
        // Without the others permission, completion offers no names at all.
        assertTrue(run("tab Bob /build ").contains("[Bob] tab: (none)"), "no names without the others permission");

        run("perm Bob torvaren.lobby.build.others");
        assertEquals(List.of("chat: No player named Nobody is online."), said(bob, "Bob /build Nobody"));
        assertEquals(List.of("chat: Alex is not in build mode."), said(bob, "Bob /build Alex"));
        run("perm Alex torvaren.lobby.build");
        // The player's own name, even in lower case, toggles the own mode instead of going through
        // the others path.
        assertEquals(List.of("chat: Build mode on."), said(alex, "Alex /build alex"), "the own name toggles");
        assertTrue(run("tab Bob /build b").contains("[Bob] tab: (none)"));
        // The console runs the same command twice: the first call ends build mode and the second
        // finds none left to end.
        assertTrue(run("/build Alex").contains("[CONSOLE] chat: Alex is no longer in build mode."));
        assertTrue(run("/build Alex").contains("[CONSOLE] chat: Alex is not in build mode."));

        run("Alex /build");
        run("perm Alex -torvaren.lobby.build");
        // Build mode was on when the permission was revoked, yet a block break is now cancelled,
        // so build mode no longer protects the player.
        assertTrue(said(alex, "Alex break").contains("break cancelled"), "build mode ends with the permission");
        run("perm Alex torvaren.lobby.build");
        run("Alex tp other");
        assertEquals(List.of("chat: Build mode off."), said(alex, "Alex /build"));
        // Outside the lobby world, leaving build mode falls back to survival, and the hotbar stays
        // empty.
        assertEquals(GameMode.SURVIVAL, alex.getGameMode(), "outside the lobby: the server's default game mode");
        assertNull(alex.getInventory().getItem(0), "and no hotbar there");
    }
}
