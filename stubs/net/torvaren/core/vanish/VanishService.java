/*
 * Stand-in for TorvarenCore (small working replacement): who is vanished.
 */
package net.torvaren.core.vanish;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the vanished players; staff with {@link #SEE_PERMISSION} still see them. */
@Singleton
public final class VanishService {
    public static final String SEE_PERMISSION = "torvaren.vanish.see";

    private final JavaPlugin plugin;
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    @Inject
    public VanishService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean vanished(Player player) {
        return vanished.contains(player.getUniqueId());
    }

    public void setVanished(Player player, boolean vanish) {
        if (vanish) vanished.add(player.getUniqueId());
        else vanished.remove(player.getUniqueId());
    }

    /** Online players {@code viewer} can see; with no viewer, the online players that are not vanished. */
    public int visibleCount(Player viewer) {
        boolean seesAll = viewer != null && viewer.hasPermission(SEE_PERMISSION);
        int count = 0;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (seesAll || !vanished(player) || player.equals(viewer)) count++;
        }
        return count;
    }
}
