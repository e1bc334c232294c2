package net.torvaren.lobby.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.torvaren.shared.config.YamlComments;

import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/// Spawn points and void teleport heights per world, stored in a YAML file
/// under `spawns:` and `void-heights:`.
public final class LocationsFile {

    /// The spawn point the legacy default file seeds, it is not migrated.
    static final SpawnPoint SEEDED_SPAWN = new SpawnPoint("world", 0.5, 4.0, 0.5, 0, 0);
    /// The void teleport height of the legacy default file, treated like having no entry.
    static final double SEEDED_VOID_HEIGHT = 0;
    /// Header comment written at the top of the file.
    private static final List<String> HEADER = List.of(
            "Lobby spawns and void teleport heights per world.",
            "Written by /setspawn and /setvoid, you rarely need to edit this file by hand.");

    private final Path file;

    /// Both immutable snapshots, swapped as a whole so a reader never sees a half finished map.
    private volatile Map<String, SpawnPoint> spawns;

    private volatile Map<String, Double> voidHeights;

    private LocationsFile(final Path file, final Map<String, SpawnPoint> spawns, final Map<String, Double> voidHeights) {
        this.file = file;
        // Copies keep the LinkedHashMap order of the file, which decides firstSpawnWorld.
        this.spawns = Collections.unmodifiableMap(new LinkedHashMap<>(spawns));
        this.voidHeights = Collections.unmodifiableMap(new LinkedHashMap<>(voidHeights));
    }

    /// Reads the file, a missing one is an empty store the first save will create.
    public static LocationsFile load(final Path file) {
        // No file is not an error; nothing is written until save is called.
        if (Files.notExists(file)) {
            return new LocationsFile(file, Map.of(), Map.of());
        }
        try {
            ConfigurationNode root = LocationsFile.loader(file).load();

            Map<String, SpawnPoint> spawns = new LinkedHashMap<>();
            for (Map.Entry<Object, ? extends ConfigurationNode> entry : root.node("spawns").childrenMap().entrySet()) {
                String world = entry.getKey().toString();
                spawns.put(world, LocationsFile.read(world, entry.getValue()));
            }

            Map<String, Double> voidHeights = new LinkedHashMap<>();
            for (Map.Entry<Object, ? extends ConfigurationNode> entry : root.node("void-heights").childrenMap().entrySet()) {
                // Non-numeric void heights are skipped silently instead of failing the whole load.
                if (entry.getValue().raw() instanceof final Number height) {
                    voidHeights.put(entry.getKey().toString(), height.doubleValue());
                }
            }

            // The older flat layout, a top level `spawn:` point and a `void-teleport-y` height, is merged into
            // `spawns:` and `void-heights:` and the file rewritten. The seeded default spawn is dropped.
            ConfigurationNode legacy = root.node("spawn");
            // Migration is triggered by either legacy key, so a file with only void-teleport-y is
            // also rewritten, which removes that key.
            boolean migrate = !legacy.virtual()
                    || !root.node("void-teleport-y").virtual();
            if (!legacy.virtual()) {
                // A legacy spawn without a world key is attributed to "world".
                SpawnPoint old = LocationsFile.read(legacy.node("world").getString("world"), legacy);
                if (!old.equals(LocationsFile.SEEDED_SPAWN)) {
                    // putIfAbsent keeps an entry already present under spawns, so the new layout
                    // wins over the legacy one.
                    spawns.putIfAbsent(old.world(), old);
                    ConfigurationNode legacyVoid = root.node("void-teleport-y");
                    // A legacy height of 0 equals the seeded default and is treated as no entry.
                    double height = legacyVoid.getDouble(0);
                    // The legacy void height is only carried over together with a non-seeded
                    // legacy spawn, since it needs that spawn's world.
                    if (!legacyVoid.virtual() && height != LocationsFile.SEEDED_VOID_HEIGHT) {
                        voidHeights.putIfAbsent(old.world(), height);
                    }
                }
            }

            LocationsFile locations = new LocationsFile(file, spawns, voidHeights);
            if (migrate) {
                // Saving writes only the new sections, dropping the legacy keys from the file.
                locations.save();
            } else {
                // Without migration the file is left as is apart from its header comment.
                YamlComments.apply(file, LocationsFile.HEADER, Map.of());
            }
            return locations;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /// Writes the spawn points and void heights to the file.
    public synchronized void save() {
        try {
            // toAbsolutePath makes a bare file name still yield its parent directory.
            Path parent = this.file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            YamlConfigurationLoader loader = LocationsFile.loader(this.file);
            ConfigurationNode root = loader.createNode();
            for (Map.Entry<String, SpawnPoint> entry : this.spawns.entrySet()) {
                LocationsFile.write(root.node("spawns", entry.getKey()), entry.getValue());
            }
            // An emptied map is still written as an empty section.
            if (this.spawns.isEmpty()) {
                root.node("spawns").set(Map.of());
            }
            for (Map.Entry<String, Double> entry : this.voidHeights.entrySet()) {
                root.node("void-heights", entry.getKey()).set(entry.getValue());
            }
            if (this.voidHeights.isEmpty()) {
                root.node("void-heights").set(Map.of());
            }
            loader.save(root);
            // The header is added after saving because the loader writes no comments.
            YamlComments.apply(this.file, LocationsFile.HEADER, Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Map<String, SpawnPoint> spawns() {
        return this.spawns;
    }

    public Optional<SpawnPoint> spawn(final String world) {
        return Optional.ofNullable(this.spawns.get(world));
    }

    /// Sets (or replaces) the spawn point of the point's world, in memory only, call [#save] afterwards.
    public synchronized void spawn(final SpawnPoint point) {
        // Copy-on-write: readers keep the old snapshot while the new map is built.
        Map<String, SpawnPoint> updated = new LinkedHashMap<>(this.spawns);
        updated.put(point.world(), point);
        this.spawns = Collections.unmodifiableMap(updated);
    }

    /// Removes a world's spawn point, in memory only, call [#save] afterwards.
    public synchronized boolean removeSpawn(final String world) {
        // Returns false without replacing the snapshot when there is nothing to remove.
        if (!this.spawns.containsKey(world)) {
            return false;
        }
        Map<String, SpawnPoint> updated = new LinkedHashMap<>(this.spawns);
        updated.remove(world);
        this.spawns = Collections.unmodifiableMap(updated);
        return true;
    }

    /// The configured void teleport heights by world name.
    public Map<String, Double> voidHeights() {
        return this.voidHeights;
    }

    public OptionalDouble voidHeight(final String world) {
        Double height = this.voidHeights.get(world);
        return height == null ? OptionalDouble.empty() : OptionalDouble.of(height);
    }

    /// Sets (or disables, with [OptionalDouble#empty]) the void teleport height of a world,
    /// in memory only, call [#save] afterwards.
    public synchronized void voidHeight(final String world, final OptionalDouble height) {
        Map<String, Double> updated = new LinkedHashMap<>(this.voidHeights);
        if (height.isPresent()) {
            updated.put(world, height.getAsDouble());
        } else {
            updated.remove(world);
        }
        this.voidHeights = Collections.unmodifiableMap(updated);
    }

    /// The world of the first configured spawn point.
    public Optional<String> firstSpawnWorld() {
        return this.spawns.keySet().stream().findFirst();
    }

    private static SpawnPoint read(final String world, final ConfigurationNode node) {
        return new SpawnPoint(
                world,
                node.node("x").getDouble(0.5),
                node.node("y").getDouble(64),
                node.node("z").getDouble(0.5),
                (float) node.node("yaw").getDouble(0),
                (float) node.node("pitch").getDouble(0));
    }

    private static void write(final ConfigurationNode node, final SpawnPoint point) throws SerializationException {
        node.node("x").set(point.x());
        node.node("y").set(point.y());
        node.node("z").set(point.z());
        // Yaw and pitch are floats in memory but written as doubles.
        node.node("yaw").set((double) point.yaw());
        node.node("pitch").set((double) point.pitch());
    }

    private static YamlConfigurationLoader loader(final Path file) {
        return YamlConfigurationLoader.builder()
                .path(file)
                .nodeStyle(NodeStyle.BLOCK)
                .indent(2)
                .build();
    }

}
