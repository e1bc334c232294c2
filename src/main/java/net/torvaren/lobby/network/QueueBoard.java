/*
 * Mirrors the network's queue sizes in a map keyed by target id. Join, leave and sent events
 * update it between full refetches. waiting and available never block: they start a background
 * refetch when the last recorded load is older than STALE_MILLIS, then answer from the current
 * map, so a read just after start may see zero until the fetch lands. The loading flag keeps at
 * most one fetch in flight, and start must be called before events flow in; stop unsubscribes
 * them.
 */
package net.torvaren.lobby.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.torvaren.api.event.EventBus;
import net.torvaren.api.event.Subscription;
import net.torvaren.api.queue.QueueApi;
import net.torvaren.api.queue.QueueInfo;
import net.torvaren.api.queue.QueueJoinedEvent;
import net.torvaren.api.queue.QueueLeftEvent;
import net.torvaren.api.queue.QueueSentEvent;
import net.torvaren.api.queue.QueueService;
import net.torvaren.api.queue.QueueTarget;
import net.torvaren.shared.network.ProxyLink;

/**
 * Keeps a network-wide view of every queue's size. Sizes arrive from the service as events and
 * are fetched in full whenever the view has gone stale.
 */
@Singleton
public final class QueueBoard {

    /** How long a fetched view is trusted before it is refetched in full. */
    static final long STALE_MILLIS = 15_000;

    private final EventBus events;
    /**
     * Holds only positive sizes, so a missing key means an empty queue and reads as 0.
     */
    private final Map<String, Integer> sizes = new ConcurrentHashMap<>();
    /**
     * Set while a fetch is in flight so that concurrent readers do not start a second one.
     */
    private final AtomicBoolean loading = new AtomicBoolean();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    /**
     * Time of the last recorded fetch in epoch millis. It starts at 0, so the first read always
     * counts as stale.
     */
    private volatile long loadedAt;
    /**
     * False until the first event or successful fetch arrives.
     */
    private volatile boolean available;

    @Inject
    public QueueBoard(EventBus events) {
        this.events = events;
    }

    /** Tallies queue sizes as they change anywhere on the network. */
    public void start() {
        subscriptions.add(events.subscribe(QueueJoinedEvent.class,
                event -> update(event.target(), event.size())));
        subscriptions.add(events.subscribe(QueueLeftEvent.class,
                event -> update(event.target(), event.size())));
        subscriptions.add(events.subscribe(QueueSentEvent.class,
                event -> update(event.target(), event.size())));
    }

    public void stop() {
        subscriptions.forEach(Subscription::unsubscribe);
        // Clearing the list after unsubscribing lets a later start subscribe afresh without
        // keeping dead handles.
        subscriptions.clear();
    }

    /** How many players the target's queue lists, anywhere on the network. */
    public int waiting(QueueTarget target) {
        refreshWhenStale();
        return sizes.getOrDefault(target.id(), 0);
    }

    /** Whether the network's queuing answered when it was last asked. */
    public boolean available() {
        refreshWhenStale();
        return available;
    }

    private void update(QueueTarget target, int size) {
        // Any queue event shows that queuing is reachable.
        available = true;

        // A size of 0 or less removes the key instead of storing it; for example, a leave event
        // reporting size 0 empties that queue's entry.
        if (size <= 0) {
            sizes.remove(target.id());
        } else {
            sizes.put(target.id(), size);
        }
    }

    private void refreshWhenStale() {
        // Example: with a load at 10_000 ms, a read at 24_999 sees 14_999 and stays fresh, while a
        // read at 25_000 starts a refetch.
        if (System.currentTimeMillis() - loadedAt < STALE_MILLIS) return;

        Optional<QueueService> queue = QueueApi.service();
        // When the service is absent, loadedAt stays unchanged, so every later read tries again.
        // compareAndSet lets only one caller win the right to fetch.
        if (queue.isEmpty() || !loading.compareAndSet(false, true)) return;

        queue.get().queues().whenComplete((infos, error) -> {
            if (error == null) {
                Map<String, Integer> fresh = new HashMap<>();

                for (QueueInfo info : infos) {
                    if (info.size() > 0) fresh.put(info.target().id(), info.size());
                }

                // Replaces the view with the fetched sizes.
                sizes.keySet().retainAll(fresh.keySet());
                // Trimming stale keys and then putting the fresh sizes keeps the concurrent map
                // readable throughout instead of clearing it to empty.
                sizes.putAll(fresh);
                available = true;
                loadedAt = System.currentTimeMillis();
            } else if (!ProxyLink.noRoute(error)) {
                // Any error other than a missing route marks queuing unavailable until the next refresh.
                available = false;
                // A no-route error skips both fields, so available keeps its old value and the
                // next read retries at once.
                loadedAt = System.currentTimeMillis();
            }

            // The flag is cleared on every path, including a no-route error, so a later stale read
            // can fetch again.
            loading.set(false);
        });
    }
}
