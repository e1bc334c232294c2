/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.reward;

/**
 * A player's daily reward state: whether today's reward waits, the running and best streak, the
 * streak the next claim reaches, and when the next claim opens (epoch milliseconds, now when
 * claimable).
 */
public record DailyStatus(boolean claimable, int streak, int bestStreak, int nextStreak, long nextClaim) {
}
