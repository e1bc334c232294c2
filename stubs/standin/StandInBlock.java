// Stand-in for the Paper/Bukkit API (host server)
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** A block position whose type lives in its world. */
public record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        // Only records the type in the world; Bukkit's setType(Material) also applies physics
        // updates to neighbouring blocks, which this stub never does.
        world.setType(x, y, z, type);
    }

    @Override
    public String toString() {
        return getType() + " at " + x + " " + y + " " + z;
    }
}
