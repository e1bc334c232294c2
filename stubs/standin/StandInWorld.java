// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * A flat world in memory: grass at y 63 over stone, air above, blocks changed by players kept in a
 * map. Every chunk counts as loaded; the first time a player enters a chunk a ChunkLoadEvent fires.
 */
public final class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> visitedChunks = new HashSet<>();
    private boolean storm;
    private boolean thundering;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The UID is derived from the world name, so it is the same on every run, unlike Bukkit,
        // where a world keeps the random UID it stores on disk.
        this.id = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return id;
    }

    @Override
    public int getMinHeight() {
        // Fixed height limits for every world in this stub, unlike Bukkit, where they come from
        // the world's dimension.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers())
            if (player.getWorld() == this) players.add(player);
        return players;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        // Always true in this stub, unlike Bukkit, which reports whether the chunk is actually
        // loaded.
        return true;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new StandInChunk(this, x, z);
    }

    /** Fires a ChunkLoadEvent when no player was in this location's chunk before. */
    void visit(Location location) {
        int x = location.getBlockX() >> 4;
        int z = location.getBlockZ() >> 4;
        if (visitedChunks.add(List.of(x, z)))
            server.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z), false));
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        server.checkMainThread("entity spawn");
        Location at = location.clone();
        at.setWorld(this);
        StandInEntity entity;
        // Only text displays can be spawned; any other type throws here, unlike Bukkit.
        if (type == TextDisplay.class)
            entity = new StandInTextDisplay(server, at);
        else
            throw new IllegalArgumentException("the stand-in cannot spawn " + type.getSimpleName());
        T typed = type.cast(entity);
        if (setup != null) setup.accept(typed);
        entities.add(entity);
        return typed;
    }

    /** Lays a dropped item down. */
    StandInItem dropItem(Location location, org.bukkit.inventory.ItemStack stack) {
        StandInItem item = new StandInItem(server, location, stack);
        entities.add(item);
        return item;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Collection<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getPlayers());
        return all;
    }

    @Override
    public Location getSpawnLocation() {
        // A fixed spawn point, unlike Bukkit, which returns the world's configured spawn.
        return new Location(this, 0.5, 64, 0.5);
    }

    Material typeAt(int x, int y, int z) {
        Material changed = blocks.get(List.of(x, y, z));
        if (changed != null) return changed;
        if (y == 63) return Material.GRASS_BLOCK;
        return y < 63 && y >= getMinHeight() ? Material.STONE : Material.AIR;
    }

    void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    @Override
    public void setStorm(boolean value) {
        storm = value;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setThundering(boolean value) {
        thundering = value;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}
