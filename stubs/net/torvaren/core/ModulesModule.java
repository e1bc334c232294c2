/*
 * Stand-in for TorvarenCore (small working replacement): Guice bindings of the network modules'
 * replacement (social, nick, join-me, stats, daily rewards, cosmetics, player attributes) and the
 * seed files they read.
 */
package net.torvaren.core;

import com.google.inject.AbstractModule;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

import net.torvaren.api.player.PlayerService;
import net.torvaren.core.cosmetics.PaperCosmetics;
import net.torvaren.core.joinme.PaperJoinMe;
import net.torvaren.core.nick.NickManager;
import net.torvaren.core.reward.PaperDailyRewards;
import net.torvaren.core.social.SocialClient;
import net.torvaren.core.stats.PaperStats;

import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.BasicConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Each service starts eagerly: it loads its data and publishes itself (static holder or the
 * Bukkit services manager) while its module is on, and withdraws itself while it is off.
 */
public final class ModulesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SocialClient.class).asEagerSingleton();
        bind(NickManager.class).asEagerSingleton();
        bind(PaperJoinMe.class).asEagerSingleton();
        bind(PaperStats.class).asEagerSingleton();
        bind(PaperDailyRewards.class).asEagerSingleton();
        bind(PaperCosmetics.class).asEagerSingleton();
        bind(PlayerService.class).asEagerSingleton();
    }

    /**
     * Loads plugins/TorvarenCore/&lt;file&gt;; a missing file is first written from the seed that
     * ships on the classpath at {@code resource}. A broken file is logged and read as empty.
     */
    public static ConfigurationNode seed(JavaPlugin plugin, String file, String resource) {
        Path path = plugin.getDataFolder().toPath().resolve(file);
        try {
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                try (InputStream in = ModulesModule.class.getResourceAsStream(resource)) {
                    Files.writeString(path, in == null ? ""
                            : new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            return YamlConfigurationLoader.builder().path(path).build().load();
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not read " + file, e);
            return BasicConfigurationNode.root();
        }
    }

    /** The uuid a seed entry names with "uuid:", else the offline-mode uuid of the name. */
    public static UUID playerId(String name, ConfigurationNode entry) {
        String uuid = entry.node("uuid").getString("");
        if (!uuid.isBlank()) {
            return UUID.fromString(uuid.trim());
        }
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A point in time from a seed value: epoch milliseconds, or a span before now such as
     * "45s", "30m", "2h", "3d"; {@code fallback} when the value is missing or unreadable.
     */
    public static long time(ConfigurationNode node, long now, long fallback) {
        String text = node.getString("").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return fallback;
        }
        return text.matches("\\d+") ? Long.parseLong(text) : now - span(text, 0L);
    }

    /** A span such as "45s", "30m", "2h" or "3d" in milliseconds, or {@code fallback}. */
    public static long span(String text, long fallback) {
        if (!text.matches("\\d+[smhd]")) {
            return fallback;
        }
        long amount = Long.parseLong(text.substring(0, text.length() - 1));
        return amount * switch (text.charAt(text.length() - 1)) {
            case 's' -> 1_000L;
            case 'm' -> 60_000L;
            case 'h' -> 3_600_000L;
            default -> 86_400_000L;
        };
    }
}
