// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player who is not online, known by UUID (and by name when the server saw them). */
public record StandInOfflinePlayer(StandInServer server, UUID getUniqueId, String getName) implements OfflinePlayer {

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.knows(getUniqueId);
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(getUniqueId);
    }
}
