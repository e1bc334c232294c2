/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/** The network's stats: definitions, games, enabled periods and rankings. */
public interface StatsService {

    /** A game and the stats it puts forward. */
    record Game(String id, List<String> featured) {
    }

    Set<StatPeriod> periods();

    List<StatDefinition> definitions();

    /** The definition of a stat, or a plain one for an unknown key. */
    StatDefinition definition(String stat);

    List<Game> games();

    CompletableFuture<Leaderboard> top(String stat, StatPeriod period, int size);

    String format(String stat, long value, Locale locale);
}
