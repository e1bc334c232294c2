/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.cosmetics;

/**
 * A cosmetic: its id (owned with the permission torvaren.cosmetics.&lt;id&gt;), the slot it is worn
 * in, whether it is listed only to owners, its MiniMessage name and its icon material name.
 */
public record Cosmetic(String id, String slot, boolean hidden, String name, String icon) {
}
