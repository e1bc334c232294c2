// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

/** A 16 by 16 column of a world. */
public interface Chunk {

    World getWorld();

    int getX();

    int getZ();
}
