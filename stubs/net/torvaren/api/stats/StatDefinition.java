/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

/** A stat and its display name (a MiniMessage text; null when it has none). */
public record StatDefinition(String key, String name) {

    public static StatDefinition of(String key) {
        return new StatDefinition(StatKeys.key(key), null);
    }
}
