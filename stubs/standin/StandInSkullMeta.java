// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/** The meta of a player head: owner or texture. */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private OfflinePlayer owner;
    private String texture;

    @Override
    public boolean isBlank() {
        return super.isBlank() && owner == null && texture == null;
    }

    @Override
    public boolean hasOwner() {
        return owner != null;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        // Returns the very object passed to setOwningPlayer, whereas Bukkit keeps only a profile
        // and looks up an OfflinePlayer from it on each call.
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player;
        return true;
    }

    @Override
    public String getOwnerTexture() {
        return texture;
    }

    @Override
    public void setOwnerTexture(String value) {
        texture = value;
    }

    @Override
    public StandInSkullMeta clone() {
        return (StandInSkullMeta) super.clone();
    }

    @Override
    protected boolean sameAs(StandInItemMeta other) {
        StandInSkullMeta skull = (StandInSkullMeta) other;
        return super.sameAs(other) && Objects.equals(ownerId(), skull.ownerId()) && Objects.equals(texture, skull.texture);
    }

    private Object ownerId() {
        return owner == null ? null : owner.getUniqueId();
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(ownerId(), texture);
    }

    /** The owner's name for look output. */
    public String ownerName() {
        return owner == null ? null : owner.getName();
    }
}
