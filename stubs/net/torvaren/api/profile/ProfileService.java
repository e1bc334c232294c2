/*
 * Stand-in for TorvarenCore (small working replacement): player profiles kept as YAML files.
 */
package net.torvaren.api.profile;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Loads a player's profile from {@code profiles/<uuid>.yml} when they join (before other plug-ins see
 * the join), keeps it while they are online and writes the file on every {@link #modify}.
 */
@Singleton
public final class ProfileService implements Listener {
    private final JavaPlugin plugin;
    private final Path folder;
    private final ExecutorService executor;
    private final Map<UUID, PlayerProfile> cache = new ConcurrentHashMap<>();

    @Inject
    public ProfileService(JavaPlugin plugin, ExecutorService executor) {
        this.plugin = plugin;
        this.folder = plugin.getDataFolder().toPath().resolve("profiles");
        this.executor = executor;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        try {
            cache.put(uuid, load(uuid));
        } catch (UncheckedIOException e) {
            // A broken file stays untouched and the player plays without a loaded profile.
            plugin.getLogger().warning(e.getMessage() + ": " + e.getCause().getMessage());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        cache.remove(event.getPlayer().getUniqueId());
    }

    /** The profile of an online player; empty when it is not loaded. */
    public Optional<PlayerProfile> getCached(UUID uuid) {
        return Optional.ofNullable(cache.get(uuid));
    }

    /**
     * Applies {@code change} right away (to the cached profile, or to the stored one of an offline
     * player) and completes once the file is written.
     */
    public CompletableFuture<PlayerProfile> modify(UUID uuid, Consumer<PlayerProfile> change) {
        PlayerProfile profile;
        ConfigurationNode data;
        try {
            profile = cache.containsKey(uuid) ? cache.get(uuid) : load(uuid);
            change.accept(profile);
            data = write(profile);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.supplyAsync(() -> {
            try {
                Files.createDirectories(folder);
                loader(uuid).save(data);
                return profile;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, executor);
    }

    private PlayerProfile load(UUID uuid) {
        Path file = file(uuid);
        if (!Files.exists(file)) return new PlayerProfile(uuid, 1, 0L, Map.of(), null, Map.of());
        try {
            ConfigurationNode root = loader(uuid).load();
            Map<String, Long> balances = new LinkedHashMap<>();
            root.node("balances").childrenMap().forEach((id, value) -> balances.put(id.toString(), value.getLong()));
            Map<String, String> settings = new LinkedHashMap<>();
            root.node("settings").childrenMap()
                    .forEach((key, value) -> settings.put(key.toString(), value.getString("")));
            return new PlayerProfile(uuid, root.node("level").getInt(1), root.node("xp").getLong(0L),
                    balances, root.node("locale").getString(), settings);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** A snapshot of the profile as a node, taken on the caller's thread. */
    private ConfigurationNode write(PlayerProfile profile) {
        try {
            ConfigurationNode root = loader(profile.getUniqueId()).createNode();
            root.node("level").set(profile.getLevel());
            root.node("xp").set(profile.getXp());
            for (Map.Entry<String, Long> balance : profile.balances().entrySet()) {
                root.node("balances", balance.getKey()).set(balance.getValue());
            }
            if (profile.getLocale() != null) root.node("locale").set(profile.getLocale());
            for (Map.Entry<String, String> setting : profile.getSettings().entrySet()) {
                root.node("settings", setting.getKey()).set(setting.getValue());
            }
            return root;
        } catch (SerializationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Path file(UUID uuid) {
        return folder.resolve(uuid + ".yml");
    }

    private YamlConfigurationLoader loader(UUID uuid) {
        return YamlConfigurationLoader.builder().path(file(uuid)).nodeStyle(NodeStyle.BLOCK).indent(2).build();
    }
}
