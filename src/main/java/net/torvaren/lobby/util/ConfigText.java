package net.torvaren.lobby.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.locale.LocaleService;

import org.bukkit.Material;

/**
 * Resolves admin-authored strings, which may be locale keys or inline
 * MiniMessage, and validates configured item materials.
 */
@Singleton
public final class ConfigText {
    private final LocaleService locale;

    @Inject
    public ConfigText(LocaleService locale) {
        this.locale = locale;
    }

    /**
     * Renders {@code value}. A known locale key resolves against the viewer
     * like any message; anything else passes through {@code format}.
     */
    public Component render(String value, Locale target, UUID viewer, TagResolver... resolvers) {
        // Null or empty config values render as nothing rather than failing the lookup.
        if (value == null || value.isEmpty()) {
            return Component.empty();
        }
        // raw returns the key itself when nothing is registered for it. So a value that differs
        // from its own raw lookup is taken as a locale key, and anything else is treated as inline
        // MiniMessage.
        if (!locale.raw(value, target).equals(value)) {
            return locale.render(value, target, viewer, resolvers);
        }
        return locale.format(viewer, value, resolvers);
    }

    /** Validates a configured material name; empty when the name is unknown, not an item or air. */
    public static Optional<Material> material(String name) {
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }
        // The name is stripped first, so stray whitespace from config still matches a material.
        Material material = Material.matchMaterial(name.strip());
        // Block-only materials and air are rejected because they cannot be shown as an item.
        if (material == null || !material.isItem() || material.isAir()) {
            return Optional.empty();
        }
        return Optional.of(material);
    }

    /** {@link #material(String)} with {@code fallback} when the name isn't usable. */
    public static Material material(String name, Material fallback) {
        return material(name).orElse(fallback);
    }
}
