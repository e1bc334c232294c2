/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.Map;
import java.util.UUID;

/** One player's all-time values by stat key. */
public record PlayerStats(UUID uuid, String name, Map<String, Long> values) {

    public static PlayerStats empty(UUID uuid, String name) {
        return new PlayerStats(uuid, name, Map.of());
    }

    public long value(String key) {
        return values.getOrDefault(StatKeys.key(key), 0L);
    }
}
