// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.generator;

import java.util.UUID;

/** The name and shape of a world. */
public interface WorldInfo {

    String getName();

    UUID getUID();

    int getMinHeight();

    int getMaxHeight();
}
