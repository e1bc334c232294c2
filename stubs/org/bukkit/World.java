// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

/** A loaded world. */
public interface World extends WorldInfo {

    List<Player> getPlayers();

    boolean isChunkLoaded(int x, int z);

    Chunk getChunkAt(int x, int z);

    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup);

    Collection<Entity> getEntities();

    Location getSpawnLocation();

    void setStorm(boolean storm);

    boolean hasStorm();

    void setThundering(boolean thundering);

    boolean isThundering();
}
