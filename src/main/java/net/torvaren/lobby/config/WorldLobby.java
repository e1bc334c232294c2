/*
 * Immutable description of a selectable lobby world, validated and normalised on construction.
 */
package net.torvaren.lobby.config;

import java.util.Objects;

/// A selectable lobby world.
public record WorldLobby(String id, boolean enabled, String world, String displayName, String icon, int softMaxPlayers, String permission) {

    public WorldLobby {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(icon, "icon");
        permission = permission == null ? "" : permission.strip();
        // Negative limits are clamped, so -5 becomes 0.
        softMaxPlayers = Math.max(0, softMaxPlayers);
    }

    /// A lobby is premium when it requires a permission.
    public boolean premium() {
        // The permission was stripped, so a blank one counts as empty and not premium.
        return !this.permission.isEmpty();
    }

}
