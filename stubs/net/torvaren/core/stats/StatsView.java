/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.stats;

import java.util.List;

import net.torvaren.api.stats.PlayerStats;
import net.torvaren.api.stats.StatDefinition;

/** Which stats a profile shows. */
public final class StatsView {

    private StatsView() {
    }

    /** The definitions the player has a value for, in definition order, at most limit. */
    public static List<StatDefinition> profile(PlayerStats stats, List<StatDefinition> definitions, int limit) {
        return definitions.stream().filter(d -> stats.value(d.key()) != 0L).limit(Math.max(0, limit)).toList();
    }
}
