/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.List;
import java.util.Optional;

/** The top rows of one stat over one period, best first. */
public record Leaderboard(String stat, StatPeriod period, List<LeaderboardEntry> entries) {

    /** The row at a 1-based position. */
    public Optional<LeaderboardEntry> entry(int position) {
        return position >= 1 && position <= entries.size()
                ? Optional.of(entries.get(position - 1)) : Optional.empty();
    }
}
