/*
 * Checks LocationsFile, which keeps spawn points and void teleport heights per world in
 * locations.yml. A legacy single spawn and a global void height are folded into the per-world
 * maps, and the file is rewritten without the old keys. Spawns and heights set through its methods
 * are written by save and load back in the order they were added.
 */
package net.torvaren.lobby.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocationsFileTest {

    @TempDir
    Path dir;

    private LocationsFile load(String yaml) throws Exception {
        Path file = dir.resolve("locations.yml");
        Files.writeString(file, yaml);
        return LocationsFile.load(file);
    }

    private String text() throws Exception {
        return Files.readString(dir.resolve("locations.yml"));
    }

    @Test
    void legacyLayoutIsMigratedAndTheFileRewritten() throws Exception {
        // The legacy spawn names world hub, so it joins the map after arena and the global
        // void-teleport-y of -10 becomes hub's height; the entry 'broken: high' is not a number
        // and is dropped.
        LocationsFile merged = load("""
                spawns:
                  arena: {x: 1, y: 2, z: 3}
                spawn: {world: hub, x: 1.5, y: 70, z: 2.5, yaw: 90, pitch: 10}
                void-teleport-y: -10
                void-heights: {arena: 5, broken: high}
                """);
        assertEquals(List.of("arena", "hub"), List.copyOf(merged.spawns().keySet()));
        assertEquals(new SpawnPoint("hub", 1.5, 70, 2.5, 90, 10), merged.spawn("hub").orElseThrow());
        assertEquals(Map.of("arena", 5.0, "hub", -10.0), merged.voidHeights());
        assertFalse(text().contains("spawn:"), text());
        assertFalse(text().contains("void-teleport-y"), text());

        // The seeded default spawn of old installs is dropped, and its height with it.
        LocationsFile seeded = load("spawn: {world: world, x: 0.5, y: 4, z: 0.5}\nvoid-teleport-y: -10\n");
        assertEquals(Map.of(), seeded.spawns());
        assertEquals(Map.of(), seeded.voidHeights());
        assertFalse(text().contains("void-teleport-y"), text());
        load("void-teleport-y: 5\n");
        assertFalse(text().contains("void-teleport-y"), text());

        // An entry under spawns wins over the legacy one.
        LocationsFile both = load("spawns:\n  hub: {x: 9, y: 9, z: 9}\nspawn: {world: hub, x: 1, y: 1, z: 1}\n");
        assertEquals(9, both.spawn("hub").orElseThrow().x());
    }

    @Test
    void savedSpawnsAndHeightsLoadBackInOrder() throws Exception {
        // Loading a path that does not exist yields empty maps and creates no file until save is
        // called.
        Path file = dir.resolve("new/locations.yml");
        LocationsFile locations = LocationsFile.load(file);
        assertFalse(Files.exists(file));
        assertEquals(Optional.empty(), locations.firstSpawnWorld());

        // zeta is added first, so it stays first after a reload even though alpha sorts earlier.
        locations.spawn(new SpawnPoint("zeta", 1.25, 65, -3.5, 12.5f, -4f));
        locations.spawn(new SpawnPoint("alpha", 0, 70, 0, 0, 0));
        locations.voidHeight("zeta", OptionalDouble.of(-20));
        locations.voidHeight("alpha", OptionalDouble.of(3));
        // An empty OptionalDouble removes alpha's height, so only zeta's survives the round trip.
        locations.voidHeight("alpha", OptionalDouble.empty());
        // removeSpawn reports whether a spawn was present, here false and later true.
        assertFalse(locations.removeSpawn("absent"));
        locations.save();

        LocationsFile loaded = LocationsFile.load(file);
        assertEquals(locations.spawns(), loaded.spawns());
        assertEquals(Optional.of("zeta"), loaded.firstSpawnWorld());
        assertEquals(Map.of("zeta", -20.0), loaded.voidHeights());
        assertTrue(loaded.removeSpawn("zeta"));
        loaded.save();
        assertEquals(List.of("alpha"), List.copyOf(LocationsFile.load(file).spawns().keySet()));
    }
}
