/*
 * Stand-in for TorvarenCore (small working replacement): the per-player sidebar.
 */
package net.torvaren.core.scoreboard;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import net.torvaren.api.event.Subscription;
import net.torvaren.core.api.SidebarProvider;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import standin.StandIn;

/**
 * Shows the highest-priority provider's title and lines as every online player's sidebar, refreshed
 * every half second while any provider is registered, and right away for a player who joins.
 */
@Singleton
public final class SidebarManager implements Listener {
    private static final long REFRESH_TICKS = 10L;

    private final JavaPlugin plugin;
    private final List<Entry> providers = new CopyOnWriteArrayList<>();
    private BukkitTask task;

    @Inject
    public SidebarManager(JavaPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        SidebarProvider top = top();
        if (top != null) show(top, event.getPlayer());
    }

    /** Adds a provider; among several the highest priority wins, the earliest on a tie. */
    public synchronized Subscription register(SidebarProvider provider, int priority) {
        Entry entry = new Entry(provider, priority);
        providers.add(entry);
        if (task == null) {
            task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::refresh, 0L, REFRESH_TICKS);
        }
        return () -> remove(entry);
    }

    private synchronized void remove(Entry entry) {
        if (!providers.remove(entry)) return;
        if (providers.isEmpty() && task != null) {
            task.cancel();
            task = null;
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                StandIn.sidebar(player, null, List.of());
            }
        } else {
            refresh();
        }
    }

    private void refresh() {
        SidebarProvider top = top();
        if (top == null) return;
        for (Player player : plugin.getServer().getOnlinePlayers()) show(top, player);
    }

    private SidebarProvider top() {
        return providers.stream()
                .max(Comparator.comparingInt(Entry::priority))
                .map(Entry::provider)
                .orElse(null);
    }

    private void show(SidebarProvider provider, Player player) {
        try {
            StandIn.sidebar(player, provider.title(player), provider.lines(player));
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.WARNING, "Sidebar of " + player.getName() + " failed", e);
        }
    }

    private record Entry(SidebarProvider provider, int priority) {
    }
}
