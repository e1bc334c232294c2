/*
 * Checks LeaderboardArguments.create, which turns the words of a create command into either a
 * Create holding id, stat, period and size or an Invalid naming a message key and the offending
 * word. Only the periods in ENABLED are accepted.
 */
package net.torvaren.lobby.leaderboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import net.torvaren.api.stats.StatPeriod;
import net.torvaren.lobby.leaderboard.LeaderboardArguments.Create;
import net.torvaren.lobby.leaderboard.LeaderboardArguments.Invalid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LeaderboardArgumentsTest {

    private static final Set<StatPeriod> ENABLED = Set.of(StatPeriod.ALL_TIME, StatPeriod.WEEKLY);

    private static LeaderboardArguments.Result parse(String line) {
        return LeaderboardArguments.create(line.split(" "), ENABLED);
    }

    @Test
    void periodAndSizeAreOptionalAndInEitherOrder() {
        // Without extras the period is all-time and the size 10; id and stat are lowercased, and
        // period and size may come in either order.
        assertEquals(new Create("top", "wins", StatPeriod.ALL_TIME, 10), parse("create top wins"));
        assertEquals(new Create("my-board", "bedwars.beds", StatPeriod.WEEKLY, 5),
                parse("create My-Board BedWars.Beds weekly 5"));
        assertEquals(new Create("b", "wins", StatPeriod.WEEKLY, 20), parse("create b wins 20 WEEKLY"));
    }

    /**
     * monthly fails even if it is a real period because it is not enabled here; sizes 0 and 21
     * fall outside the range that 5 and 20 lie in, and 1000 is reported as a bad period rather
     * than a bad size.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "create top|lobby.leaderboard.usage|''", "create a wins weekly 5 x|lobby.leaderboard.usage|''",
            "create -top wins|lobby.leaderboard.invalid-id|-top", "create top Wins!|lobby.leaderboard.invalid-stat|Wins!",
            "create top wins monthly|lobby.leaderboard.invalid-period|monthly",
            "create top wins soon|lobby.leaderboard.invalid-period|soon",
            "create top wins 0|lobby.leaderboard.invalid-size|0", "create top wins weekly 21|lobby.leaderboard.invalid-size|21",
            "create top wins 1000|lobby.leaderboard.invalid-period|1000"})
    void badArgumentsNameTheirMessage(String line, String key, String value) {
        assertEquals(new Invalid(key, value), parse(line));
    }
}
