/*
 * Checks LeaderboardsFile, which reads leaderboards.yml. Numbers are clamped into range, boards
 * lacking a required field are dropped with a warning and removed when the file is rewritten, and
 * a file with a YAML syntax error is left exactly as it was. Display.argb parsing of background
 * colours is tested on its own.
 */
package net.torvaren.lobby.leaderboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.torvaren.lobby.leaderboard.LeaderboardsFile.Display;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardsFileTest {

    @TempDir
    Path dir;

    private LeaderboardsFile load(String yaml) throws Exception {
        Path file = dir.resolve(LeaderboardsFile.FILE_NAME);
        Files.writeString(file, yaml);
        return LeaderboardsFile.load(file);
    }

    @Test
    void valuesAreClampedAndBrokenBoardsDropped() throws Exception {
        // Every number here is at or past a limit, and three of the boards lack a field or name an
        // unknown period.
        LeaderboardsFile low = load("""
                refresh-seconds: 1
                display: {line-width: 20, scale: 0, billboard: ' FIXED '}
                boards:
                  top: {stat: wins, size: 50, world: hub, x: -0.5, z: 16}
                  nostat: {world: hub}
                  noworld: {stat: wins}
                  old: {stat: wins, period: yearly, world: hub}
                """);
        // The asserts show the bounds: refresh-seconds 5 to 3600, line-width 50 to 1000, scale 0.1
        // to 10, and a board size of 50 falls to 20.
        assertEquals(5, low.refreshSeconds());
        // The billboard value ' FIXED ' is trimmed and lowercased, and the unset background takes
        // its default.
        assertEquals(new Display("fixed", "#80101826", true, 50, 0.1), low.display());
        LeaderboardBoard top = low.board("TOP").orElseThrow();
        assertEquals(List.of(top), low.boards());
        assertEquals(20, top.size());
        // x -0.5 lies in chunk -1 and z 16 in chunk 1, as block coordinates are floored into
        // 16-block chunks.
        assertEquals(-1, top.chunkX());
        assertEquals(1, top.chunkZ());
        // nostat, noworld and old with its unknown yearly period each give one warning.
        assertEquals(3, low.warnings().size(), low.warnings().toString());
        assertTrue(low.warnings().contains("boards.nostat needs a valid id, stat, period and world and is skipped"));
        String text = Files.readString(dir.resolve(LeaderboardsFile.FILE_NAME));
        assertFalse(text.contains("nostat"), text);
        assertTrue(text.contains("# How often the boards show the newest numbers."), text);

        LeaderboardsFile high = load("refresh-seconds: 99999\ndisplay: {line-width: 5000, scale: 99}\n");
        assertEquals(3600, high.refreshSeconds());
        assertEquals(1000, high.display().lineWidth());
        assertEquals(10.0, high.display().scale());
    }

    @Test
    void anUnreadableFileIsLeftAsItIs() throws Exception {
        // The board's flow mapping is never closed, so the YAML cannot be parsed and nothing is
        // written back.
        String broken = "boards:\n  top: {stat: wins, world: hub\n";
        LeaderboardsFile file = load(broken);
        assertTrue(file.boards().isEmpty());
        assertTrue(file.warnings().getFirst().startsWith("leaderboards.yml could not be read"), file.warnings().toString());
        assertEquals(broken, Files.readString(dir.resolve(LeaderboardsFile.FILE_NAME)));
    }

    @Test
    void backgroundColours() {
        Display display = Display.DEFAULT;
        // none gives 0, #RRGGBB gets an opaque alpha of FF, #AARRGGBB is taken as written, and
        // default, a short form or a value without # give an empty Optional.
        for (Object[] row : new Object[][] {
                {"none", Optional.of(0)}, {"NONE", Optional.of(0)}, {"#ff0000", Optional.of(0xFFFF0000)},
                {"#80101826", Optional.of(0x80101826)}, {"#00ABCDEF", Optional.of(0x00ABCDEF)},
                {"default", Optional.empty()}, {"#fff", Optional.empty()}, {"ff0000", Optional.empty()}}) {
            Display colour = new Display(display.billboard(), (String) row[0], true, 250, 1);
            assertEquals(row[1], colour.argb(), (String) row[0]);
        }
    }
}
