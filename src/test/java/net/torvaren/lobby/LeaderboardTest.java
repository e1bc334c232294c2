/*
 * Checks the leaderboard command and the boards it places, each shown by one text display entity
 * per language in use, with every player seeing only the display in that player's language. Stats
 * for two players come from Core's stats.yml, and leaderboards.yml sets a short refresh period.
 * The first test creates, lists, moves and removes a board, watching both the entities in the
 * world and the saved file; the second covers permissions, refusals, console use and tab
 * completion.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /leaderboard create|move|remove|list and the boards, one text display per language in use. */
class LeaderboardTest extends ServerTestBase {

    /**
     * One stat over two periods; 12 wins rank above 7, so a top-3 board shows both in that order
     * and a dash in the third row.
     */
    private static final String STATS = """
            periods: [alltime, weekly]
            definitions:
              - {key: wins, name: "Wins"}
            players:
              Alex: {alltime: {wins: 7}}
              Steve: {alltime: {wins: 12}}
            """;

    private List<TextDisplay> displays() {
        // Only valid text displays count, so removed entities drop out of the list.
        return server.getWorld("world").getEntities().stream()
                .filter(entity -> entity instanceof TextDisplay display && display.isValid())
                .map(TextDisplay.class::cast).toList();
    }

    private List<TextDisplay> seenBy(StandInPlayer player) {
        return displays().stream().filter(player::canSee).toList();
    }

    @Test
    void leaderboards() throws Exception {
        seed("plugins/TorvarenCore/stats.yml", STATS);
        // A refresh of 5 seconds is 100 ticks, less than the 120 ticks waited after the German
        // player leaves.
        seed("plugins/TorvarenLobby/leaderboards.yml", "refresh-seconds: 5\n");
        start();
        var alex = join("Alex");
        // The second player joins with the de_DE locale, so two languages are in use.
        run("join Bob de_DE");
        server.tick(5);
        var bob = server.player("Bob");
        run("perm Alex torvaren.lobby.leaderboard");
        run("Alex move 3 64 4 ground");
        // The board is placed where the player stands, at 3 64 4 on the ground.
        answered(alex, "Alex /leaderboard create top wins alltime 3", "chat: Leaderboard top created: Wins, All time, top 3.");
        // The display text is the stat name, the period, an empty line and one row per place,
        // shown here joined by slashes.
        String board = "sees text display at 3.0 64.0 4.0: Wins / All time /  / 1. Steve 12 / 2. Alex 7 / 3. -";
        assertTrue(server.tickUntil(() -> run("Alex look").contains("[Alex] look: " + board), 100));
        assertTrue(run("Bob look").contains("[Bob] look: " + board));
        // Two languages in use means two displays, and each player sees only one of them, a
        // different one for each.
        assertEquals(2, displays().size(), "one display per language in use");
        assertEquals(1, seenBy(alex).size());
        assertEquals(1, seenBy(bob).size());
        assertNotEquals(seenBy(alex), seenBy(bob));

        assertEquals(List.of("chat: Leaderboards (1)", "chat: top: wins, All time, top 3 at world 3 64 4"),
                said(alex, "Alex /leaderboard list"));
        run("Alex move 8 64 8 ground");
        answered(alex, "Alex /leaderboard move top", "chat: Leaderboard top moved here.");
        assertTrue(server.tickUntil(() -> run("Alex look").contains("[Alex] look: " + board.replace("3.0 64.0 4.0", "8.0 64.0 8.0")), 100));
        // The new position is written to leaderboards.yml as soon as the board is moved.
        assertTrue(Files.readString(dir.resolve("plugins/TorvarenLobby/leaderboards.yml")).contains("x: 8.0"));

        run("quit Bob");
        server.tick(120);
        // Once nobody uses German, the next refresh removes that display.
        assertEquals(1, displays().size(), "the refresh drops the language nobody uses");
        assertEquals(1, seenBy(alex).size());

        answered(alex, "Alex /leaderboard remove top", "chat: Leaderboard top removed.");
        assertEquals(List.of(), displays());
        // Removing the board deletes its entity and its entry in leaderboards.yml.
        assertFalse(Files.readString(dir.resolve("plugins/TorvarenLobby/leaderboards.yml")).contains("top:"));
    }

    @Test
    void refusalsAndCompletions() throws Exception {
        seed("plugins/TorvarenCore/stats.yml", STATS);
        start();
        var alex = join("Alex");
        assertEquals(List.of("chat: You don't have permission to do that."), said(alex, "Alex /leaderboard list"));
        assertTrue(run("tab Alex /leaderboard ").contains("[Alex] tab: (none)"));
        run("perm Alex torvaren.lobby.leaderboard");
        assertEquals(List.of("chat: There are no leaderboards yet."), said(alex, "Alex /leaderboard list"));
        assertEquals(List.of("chat: Usage: /leaderboard create [id] [stat] [period] [size], move [id], remove [id], list"),
                said(alex, "Alex /leaderboard"));
        // Without period and size, create uses all time and a top 10.
        answered(alex, "Alex /leaderboard create top wins", "chat: Leaderboard top created: Wins, All time, top 10.");
        // Each pair holds the arguments and the expected refusal; a size of 50 exceeds the allowed
        // 1 to 20, and monthly is not among the seeded periods.
        String[][] refusals = {
                {"create top wins", "A leaderboard top already exists."},
                {"create Bad! wins", "Bad! is not a valid id (a-z, 0-9 and -)."},
                {"create b2 wins monthly", "Unknown period monthly, use alltime, weekly."},
                {"create b2 wins 50", "The size must be between 1 and 20."},
                {"move nope", "There is no leaderboard nope."},
                {"remove nope", "There is no leaderboard nope."}};
        for (String[] refusal : refusals)
            assertEquals(List.of("chat: " + refusal[1]), said(alex, "Alex /leaderboard " + refusal[0]), refusal[0]);
        // create needs a player to take the position from, but list also works from the console,
        // with the position shown in whole blocks.
        assertTrue(run("/leaderboard create x wins").contains("[CONSOLE] chat: Only players can use this."));
        assertTrue(run("/leaderboard list").contains("[CONSOLE] chat: top: wins, All time, top 10 at world 1 64 1"));

        assertTrue(run("tab Alex /leaderboard ").contains("[Alex] tab: create, remove, move, list"));
        assertTrue(run("tab Alex /leaderboard create x ").contains("[Alex] tab: wins"));
        // After the stat, completion offers the seeded periods and the sizes 5, 10, 15 and 20.
        assertTrue(run("tab Alex /leaderboard create x wins ").contains("[Alex] tab: alltime, weekly, 5, 10, 15, 20"));
        assertTrue(run("tab Alex /leaderboard move ").contains("[Alex] tab: top"));
    }
}
