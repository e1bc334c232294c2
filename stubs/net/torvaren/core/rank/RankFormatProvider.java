/*
 * Stand-in for TorvarenCore (small working replacement): ranks by permission from the core config.
 */
package net.torvaren.core.rank;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;
import org.spongepowered.configurate.ConfigurationNode;

/**
 * A player's rank is the first entry of {@code ranks.list} whose permission they hold, else
 * {@code ranks.default}; each rank has a label text and a name colour.
 */
@Singleton
public final class RankFormatProvider {
    private final List<Rank> ranks = new ArrayList<>();
    private final Rank fallback;

    @Inject
    public RankFormatProvider(CoreConfig config, LocaleService locale) {
        for (ConfigurationNode node : config.node("ranks", "list").childrenList()) {
            String permission = node.node("permission").getString("");
            if (permission.isBlank()) continue;
            ranks.add(rank(locale, node, permission));
        }
        this.fallback = rank(locale, config.node("ranks", "default"), "");
    }

    /** The player's rank label, e.g. a coloured "Admin". */
    public Component ownLabel(Player player) {
        return rankOf(player).label();
    }

    /** The colour of the player's name. */
    public TextColor nameColor(Player player) {
        return rankOf(player).color();
    }

    private Rank rankOf(Player player) {
        for (Rank rank : ranks) {
            if (player.hasPermission(rank.permission())) return rank;
        }
        return fallback;
    }

    private static Rank rank(LocaleService locale, ConfigurationNode node, String permission) {
        Component label = locale.format(node.node("label").getString("<gray>Player"));
        return new Rank(permission, label, color(node.node("name-color").getString("gray")));
    }

    private static TextColor color(String value) {
        String name = value.strip().toLowerCase(Locale.ROOT);
        TextColor color = name.startsWith("#") ? TextColor.fromHexString(name) : NamedTextColor.NAMES.value(name);
        return color != null ? color : NamedTextColor.GRAY;
    }

    private record Rank(String permission, Component label, TextColor color) {
    }
}
