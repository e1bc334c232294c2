/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.UUID;

/** One row of a leaderboard; equal values share a rank. */
public record LeaderboardEntry(int rank, UUID uuid, String name, long value) {
}
