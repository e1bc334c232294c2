// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** What a client would draw beyond chat: the sidebar each player was last sent. */
public final class StandIn {

    /** A sidebar: title and lines, top to bottom. */
    public record Sidebar(Component title, List<Component> lines) {
    }

    private static final Map<UUID, Sidebar> SIDEBARS = new ConcurrentHashMap<>();

    private StandIn() {
    }

    /** Shows the sidebar to the player (replaces the last one); null title hides it. */
    public static void sidebar(Player player, Component title, List<Component> lines) {
        if (title == null) SIDEBARS.remove(player.getUniqueId());
        else SIDEBARS.put(player.getUniqueId(), new Sidebar(title, List.copyOf(lines)));
    }

    /** The sidebar the player was last sent, or null. */
    public static Sidebar sidebarOf(UUID player) {
        return SIDEBARS.get(player);
    }

    static void clear(UUID player) {
        SIDEBARS.remove(player);
    }

    /** Forgets every sidebar (a new server starts). */
    static void reset() {
        SIDEBARS.clear();
    }
}
