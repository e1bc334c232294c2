// Stand-in for the Paper/Bukkit API (host server)
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;

/** A chunk position in a world. */
public record StandInChunk(World getWorld, int getX, int getZ) implements Chunk {
}
