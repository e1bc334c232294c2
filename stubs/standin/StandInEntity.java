// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** An entity spawned in a stand-in world. */
public abstract class StandInEntity implements Entity {

    protected final StandInServer server;
    private final UUID id = UUID.randomUUID();
    private Location location;
    private boolean valid = true;
    private boolean persistent = true;
    private boolean visibleByDefault = true;

    protected StandInEntity(StandInServer server, Location location) {
        this.server = server;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location to) {
        server.checkMainThread("entity teleport");
        if (!valid) return false;
        StandInWorld from = (StandInWorld) location.getWorld();
        location = to.clone();
        if (from != to.getWorld()) {
            from.removeEntity(this);
            ((StandInWorld) to.getWorld()).addEntity(this);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void remove() {
        if (!valid) return;
        valid = false;
        ((StandInWorld) location.getWorld()).removeEntity(this);
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public boolean isVisibleByDefault() {
        return visibleByDefault;
    }

    @Override
    public void setVisibleByDefault(boolean visible) {
        visibleByDefault = visible;
    }

    @Override
    public String getName() {
        // The name is the class name with "StandIn" taken out (a StandInItem gives "Item"), unlike
        // Bukkit, which gives the custom name or else the entity type's name.
        return getClass().getSimpleName().replace("StandIn", "");
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(Component message) {
    }

    @Override
    public Server getServer() {
        return server;
    }
}
