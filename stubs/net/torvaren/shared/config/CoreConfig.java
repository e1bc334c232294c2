/*
 * Stand-in for TorvarenCore (small working replacement): the core's config.yml.
 */
package net.torvaren.shared.config;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * {@code plugins/TorvarenCore/config.yml}: read once, missing keys completed with defaults in memory,
 * written back by {@link #saveDefaults()}. Other parts read their own sections through {@link #node}.
 */
@Singleton
public final class CoreConfig {
    private static final List<String> HEADER = List.of(
            "Core settings of the network plug-in. Restart the server after changes.");
    private static final Map<String, List<String>> COMMENTS = Map.of(
            "server-id", List.of("The name of this server in the network (as the proxy knows it)."),
            "default-locale", List.of("Language for players whose client language is not among the languages below."),
            "languages", List.of("Languages with a messages_<language>.yml bundle to load."),
            "systems", List.of("Network systems: player levels and the live server status."),
            "modules", List.of("Modules that add entries to menus on this server; their settings follow below."),
            "economy", List.of("Currencies shown to players, in this order."),
            "brand", List.of("Network name and colours (#RRGGBB or a colour name)."),
            "ranks", List.of(
                    "A player's rank is the first rank in list whose permission they hold, else default.",
                    "label is a text, name-color colours the player's name."));

    private final Path file;
    private final YamlConfigurationLoader loader;
    private final CommentedConfigurationNode root;
    private boolean changed;

    @Inject
    public CoreConfig(JavaPlugin plugin) {
        this.file = plugin.getDataFolder().toPath().resolve("config.yml");
        this.loader = YamlConfigurationLoader.builder().path(file).nodeStyle(NodeStyle.BLOCK).indent(2).build();
        try {
            this.root = Files.exists(file) ? loader.load() : loader.createNode();
            this.changed = writeDefaults(root);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Writes the file when it lacked keys, then puts the comments on it. */
    public void saveDefaults() {
        try {
            if (changed || !Files.exists(file)) {
                Files.createDirectories(file.getParent());
                loader.save(root);
                changed = false;
            }
            YamlComments.apply(file, HEADER, COMMENTS);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    /** The language tag for players without a usable language, e.g. {@code en}. */
    public String defaultLocale() {
        return root.node("default-locale").getString("en");
    }

    /** Whether a network system ({@code levels}, {@code network-status}) is on; unknown systems are off. */
    public boolean systemEnabled(String system) {
        return root.node("systems", system).getBoolean(false);
    }

    /** This server's name in the network. */
    public String serverId() {
        return root.node("server-id").getString("lobby-1");
    }

    /** Any node of the file; a missing one is virtual and answers the getter's default. */
    public ConfigurationNode node(Object... path) {
        return root.node(path);
    }

    /** A list of strings at {@code path}, or {@code fallback} when it is missing or no list. */
    public List<String> stringList(List<String> fallback, Object... path) {
        ConfigurationNode node = root.node(path);
        if (!node.isList()) return fallback;
        try {
            return List.copyOf(node.getList(String.class, fallback));
        } catch (SerializationException e) {
            return fallback;
        }
    }

    private static boolean writeDefaults(CommentedConfigurationNode root) throws SerializationException {
        boolean changed = false;
        changed |= fill(root.node("server-id"), "lobby-1");
        changed |= fill(root.node("default-locale"), "en");
        changed |= fillList(root.node("languages"), List.of("en", "de"));
        for (String system : List.of("levels", "network-status")) {
            changed |= fill(root.node("systems", system), true);
        }
        for (String module : List.of("cosmetics", "joinme", "stats", "daily-rewards", "nick", "social")) {
            changed |= fill(root.node("modules", module), true);
        }
        changed |= fill(root.node("economy", "enabled"), true);
        changed |= fillList(root.node("economy", "currencies"), List.of("coins", "gems"));
        changed |= fill(root.node("brand", "name"), "TORVAREN");
        changed |= fill(root.node("brand", "primary-color"), "#22D3EE");
        changed |= fill(root.node("brand", "highlight-color"), "#FFFFFF");
        changed |= fill(root.node("ranks", "default", "label"), "<gray>Player");
        changed |= fill(root.node("ranks", "default", "name-color"), "gray");
        for (String feature : List.of("friends", "party", "clans", "settings")) {
            changed |= fill(root.node("social", "features", feature), true);
        }
        changed |= fill(root.node("social", "request-expiry-hours"), 168);
        changed |= fill(root.node("nick", "shown-here"), true);
        changed |= fill(root.node("nick", "auto-nick-here"), true);
        changed |= fill(root.node("joinme", "navigator-entry"), true);
        changed |= fill(root.node("stats", "profile-entry"), true);
        changed |= fill(root.node("stats", "profile-limit"), 5);
        changed |= fill(root.node("daily-rewards", "profile-entry"), true);
        changed |= fill(root.node("daily-rewards", "cycle"), 7);
        CommentedConfigurationNode coins = root.node("daily-rewards", "coins");
        if (coins.virtual()) {
            coins.setList(Long.class, List.of(100L, 150L, 200L, 250L, 300L, 400L, 750L));
            changed = true;
        }
        changed |= fill(root.node("cosmetics", "profile-entry"), true);
        changed |= fillList(root.node("cosmetics", "slots"), List.of("hat", "trail", "gadget"));
        CommentedConfigurationNode ranks = root.node("ranks", "list");
        if (ranks.virtual()) {
            rank(ranks.appendListNode(), "torvaren.rank.admin", "<dark_red><bold>Admin</bold>", "#FF5555");
            rank(ranks.appendListNode(), "torvaren.rank.moderator", "<gold>Moderator", "#FFAA00");
            rank(ranks.appendListNode(), "torvaren.rank.vip", "&#22D3EEVIP", "#22D3EE");
            changed = true;
        }
        return changed;
    }

    private static void rank(ConfigurationNode node, String permission, String label, String color)
            throws SerializationException {
        node.node("permission").set(permission);
        node.node("label").set(label);
        node.node("name-color").set(color);
    }

    private static boolean fill(ConfigurationNode node, Object value) throws SerializationException {
        if (!node.virtual()) return false;
        node.set(value);
        return true;
    }

    private static boolean fillList(ConfigurationNode node, List<String> values) throws SerializationException {
        if (!node.virtual()) return false;
        node.setList(String.class, values);
        return true;
    }
}
