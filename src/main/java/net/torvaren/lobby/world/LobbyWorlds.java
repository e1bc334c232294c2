package net.torvaren.lobby.world;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.LocationsFile;
import net.torvaren.lobby.config.SpawnPoint;
import net.torvaren.lobby.config.WorldLobby;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * The worlds this server is the lobby of and their configured spawns/heights:
 * the union of the configured worlds, the enabled lobbies' worlds and the
 * worlds with a stored spawn. Rebuilt on {@link #refresh()}.
 */
@Singleton
public final class LobbyWorlds {
    private final LobbyPlugin plugin;
    private final LocationsFile locations;
    private final LobbySettings settings;

    /**
     * This field is volatile because refresh replaces the whole set. Readers see either the old
     * set or the new one, never a set that is half built.
     */
    private volatile Set<String> names;

    @Inject
    public LobbyWorlds(LobbyPlugin plugin, LocationsFile locations, LobbySettings settings) {
        this.plugin = plugin;
        this.locations = locations;
        this.settings = settings;
        // The set is built in the constructor, so names is never null once the object is injected.
        refresh();
    }

    /** Rebuilds the name set from the settings and the stored spawns. */
    public void refresh() {
        // A LinkedHashSet drops duplicate world names and keeps the order in which the sources are
        // added.
        Set<String> collected = new LinkedHashSet<>(settings.worlds());
        settings.lobbies().stream()
                .filter(WorldLobby::enabled)
                .map(WorldLobby::world)
                .forEach(collected::add);
        // Any world with a stored spawn counts as a lobby world even if the settings do not list
        // it.
        collected.addAll(locations.spawns().keySet());
        // The set is exposed read-only. Callers must call refresh to pick up changes in the
        // settings or spawns.
        this.names = Collections.unmodifiableSet(collected);
    }

    /** Every configured lobby world. */
    public Set<String> names() {
        return names;
    }

    /** Whether {@code world} is one of this server's lobby worlds. */
    public boolean isLobbyWorld(World world) {
        return world != null && names.contains(world.getName());
    }

    /** The configured spawn in {@code worldName}, but only once the world is loaded. */
    public Optional<Location> spawn(String worldName) {
        Optional<SpawnPoint> point = locations.spawn(worldName);
        if (point.isEmpty()) {
            return Optional.empty();
        }
        // An unloaded world yields empty even when a spawn is stored for it, because a Location
        // needs a loaded World.
        World world = plugin.getServer().getWorld(worldName);
        if (world == null) {
            return Optional.empty();
        }
        SpawnPoint spawn = point.get();
        return Optional.of(new Location(world, spawn.x(), spawn.y(), spawn.z(), spawn.yaw(), spawn.pitch()));
    }

    /** @see #spawn(String) */
    public Optional<Location> spawn(World world) {
        // A null world throws here, unlike isLobbyWorld, which treats null as not a lobby world.
        return spawn(world.getName());
    }

    /** The void-fall height in {@code world} (see {@link LocationsFile#voidHeight}). */
    public OptionalDouble voidHeight(World world) {
        return locations.voidHeight(world.getName());
    }

    /** Clears the weather in every loaded lobby world. */
    public void lockWeather() {
        for (String name : names) {
            World world = plugin.getServer().getWorld(name);
            // Configured worlds that are not loaded are skipped rather than created.
            if (world != null) {
                world.setStorm(false);
                world.setThundering(false);
            }
        }
    }
}
