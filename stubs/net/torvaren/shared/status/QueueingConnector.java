// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.shared.status;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.event.EventBus;
import net.torvaren.api.queue.QueueApi;
import net.torvaren.api.queue.QueueInfo;
import net.torvaren.api.queue.QueueJoinedEvent;
import net.torvaren.api.queue.QueueLeftEvent;
import net.torvaren.api.queue.QueueResult;
import net.torvaren.api.queue.QueueSentEvent;
import net.torvaren.api.queue.QueueService;
import net.torvaren.api.queue.QueueStatus;
import net.torvaren.api.queue.QueueTarget;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.core.CorePlugin;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.network.ProxyLink;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sends players to servers and groups, or queues them. A target is served by its least-loaded
 * joinable server other than this one (a server target by itself); the transfer the proxy would
 * make is printed. With no such server the player waits in the target's queue (one queue at a
 * time); once a second each queue sends its first player on when its target takes players again.
 * Joining, leaving and being sent publish the queue's new size on the event bus.
 */
@Singleton
public final class QueueingConnector implements QueueService, Listener {

    private final CorePlugin plugin;
    private final CoreConfig config;
    private final ServerDirectory directory;
    private final NetworkStatusService status;
    private final EventBus events;
    /** Waiting players per queue id, in arrival order. */
    private final Map<String, LinkedHashSet<UUID>> waiting = new LinkedHashMap<>();
    private final Map<String, QueueTarget> targets = new LinkedHashMap<>();

    @Inject
    public QueueingConnector(CorePlugin plugin, CoreConfig config, ServerDirectory directory,
                             NetworkStatusService status, EventBus events) {
        this.plugin = plugin;
        this.config = config;
        this.directory = directory;
        this.status = status;
        this.events = events;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::drain, 20L, 20L);
        QueueApi.register(this);
    }

    public synchronized CompletableFuture<QueueResult> travel(UUID uuid, QueueTarget target) {
        Player player = plugin.getServer().getPlayer(uuid);
        if (player == null) {
            return CompletableFuture.failedFuture(
                    new ProxyLink.NoRouteException("player " + uuid + " is not on this server"));
        }
        if (!target.isGroup() && target.name().equalsIgnoreCase(config.serverId())) {
            return done(QueueStatus.ALREADY_THERE, null, 0);
        }
        // Servers gated by a permission the player lacks are left out.
        List<NetworkServer> servers = servers(target).stream()
                .filter(server -> server.property("permission").map(player::hasPermission).orElse(true))
                .toList();
        if (servers.isEmpty()) {
            return done(QueueStatus.UNKNOWN_TARGET, null, 0);
        }
        Optional<NetworkServer> pick = pick(servers);
        if (pick.isPresent()) {
            leave(uuid);
            send(player.getName(), pick.get());
            return done(QueueStatus.SENT, pick.get().name(), 0);
        }
        // A group of this server with no other server taking players: the player is in it already.
        if (servers.stream().anyMatch(this::isThisServer)) {
            return done(QueueStatus.ALREADY_THERE, null, 0);
        }
        LinkedHashSet<UUID> queue = waiting.get(target.id());
        if (queue == null || !queue.contains(uuid)) {
            leave(uuid);
            queue = waiting.computeIfAbsent(target.id(), id -> new LinkedHashSet<>());
            targets.put(target.id(), target);
            queue.add(uuid);
            events.publish(new QueueJoinedEvent(uuid, target, queue.size()));
        }
        return done(QueueStatus.QUEUED, null, new ArrayList<>(queue).indexOf(uuid) + 1);
    }

    @Override
    public synchronized CompletableFuture<List<QueueInfo>> queues() {
        List<QueueInfo> infos = new ArrayList<>();
        waiting.forEach((id, queue) -> infos.add(new QueueInfo(targets.get(id), queue.size())));
        return CompletableFuture.completedFuture(List.copyOf(infos));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        synchronized (this) {
            leave(event.getPlayer().getUniqueId());
        }
    }

    /** Sends the first player of each queue whose target takes players again. */
    private synchronized void drain() {
        for (String id : List.copyOf(waiting.keySet())) {
            QueueTarget target = targets.get(id);
            Optional<NetworkServer> pick = pick(servers(target));
            if (pick.isEmpty()) {
                continue;
            }
            LinkedHashSet<UUID> queue = waiting.get(id);
            UUID first = queue.getFirst();
            queue.remove(first);
            forgetWhenEmpty(id);
            Player player = plugin.getServer().getPlayer(first);
            send(player == null ? first.toString() : player.getName(), pick.get());
            events.publish(new QueueSentEvent(first, target, queue.size()));
        }
    }

    /** Takes the player out of the queue they wait in, if any. */
    private void leave(UUID uuid) {
        for (String id : List.copyOf(waiting.keySet())) {
            LinkedHashSet<UUID> queue = waiting.get(id);
            if (queue.remove(uuid)) {
                QueueTarget target = targets.get(id);
                forgetWhenEmpty(id);
                events.publish(new QueueLeftEvent(uuid, target, queue.size()));
            }
        }
    }

    private void forgetWhenEmpty(String id) {
        if (waiting.get(id).isEmpty()) {
            waiting.remove(id);
            targets.remove(id);
        }
    }

    private List<NetworkServer> servers(QueueTarget target) {
        return target.isGroup()
                ? directory.byGroup(target.name())
                : directory.byName(target.name()).stream().toList();
    }

    /** The least-loaded joinable server other than this one. */
    private Optional<NetworkServer> pick(List<NetworkServer> servers) {
        return servers.stream()
                .filter(server -> !isThisServer(server))
                .filter(server -> status.status(server.name()).filter(ServerStatus::joinable).isPresent())
                .min(Comparator.comparingInt(server -> status.status(server.name())
                        .map(ServerStatus::players).orElse(0)));
    }

    private boolean isThisServer(NetworkServer server) {
        return server.name().equalsIgnoreCase(config.serverId());
    }

    /** The transfer the proxy would make. */
    private void send(String player, NetworkServer server) {
        plugin.getLogger().info("proxy: " + player + " -> " + server.name());
    }

    private static CompletableFuture<QueueResult> done(QueueStatus status, String server, int position) {
        return CompletableFuture.completedFuture(new QueueResult(status, Optional.ofNullable(server), position));
    }
}
