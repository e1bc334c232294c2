// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Something in a world. */
public interface Entity extends CommandSender {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean isValid();

    void remove();

    boolean isPersistent();

    void setPersistent(boolean persistent);

    boolean isVisibleByDefault();

    void setVisibleByDefault(boolean visible);
}
