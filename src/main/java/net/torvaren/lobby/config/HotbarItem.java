package net.torvaren.lobby.config;

import java.util.Objects;

/// A fixed hotbar item, with an optional material used while hidden, a target and a permission.
public record HotbarItem(String id, boolean enabled, int slot, String material, String hiddenMaterial, String target, String permission) {

    /// Missing optional values become empty strings.
    public HotbarItem {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(material, "material");
        // Empty strings stand for absent values, so callers test isEmpty rather than null.
        hiddenMaterial = hiddenMaterial == null ? "" : hiddenMaterial;
        // Target and permission are stripped, so whitespace-only values count as absent.
        target = target == null ? "" : target.strip();
        permission = permission == null ? "" : permission.strip();
    }

    /// A hotbar item without its own permission.
    public HotbarItem(final String id, final boolean enabled, final int slot, final String material, final String hiddenMaterial, final String target) {
        // The empty permission means the item is shown to everyone who can see the hotbar.
        this(id, enabled, slot, material, hiddenMaterial, target, "");
    }

}
