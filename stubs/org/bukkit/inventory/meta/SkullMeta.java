// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** The meta of a player head. */
public interface SkullMeta extends ItemMeta {

    boolean hasOwner();

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    /** The base64 skin texture, or null. */
    String getOwnerTexture();

    void setOwnerTexture(String texture);

    @Override
    SkullMeta clone();
}
