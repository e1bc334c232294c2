/*
 * Stand-in for TorvarenCore (small working replacement): the in-process event bus.
 */
package net.torvaren.api.event;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/** Delivers published events to every subscriber of the event's class or one of its supertypes. */
@Singleton
public final class EventBus {
    private final JavaPlugin plugin;
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    @Inject
    public EventBus(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Calls the subscribers on the publishing thread; a failing subscriber is logged and skipped. */
    public void publish(TorvarenEvent event) {
        for (Listener<?> listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            try {
                listener.deliver(event);
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.WARNING, "Event subscriber failed on "
                        + event.getClass().getSimpleName(), e);
            }
        }
    }

    public <E> Subscription subscribe(Class<E> type, Consumer<? super E> handler) {
        Listener<E> listener = new Listener<>(type, handler);
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    private record Listener<E>(Class<E> type, Consumer<? super E> handler) {
        void deliver(Object event) {
            handler.accept(type.cast(event));
        }
    }
}
