/*
 * Keeps the entries of one kind, each identified by a string id and sorted by an integer order,
 * and checks each entry before adding it. register tests the id against ID and the problems
 * function, then, holding the object lock, rejects a duplicate id and publishes a new sorted list
 * through the volatile entries field. The Subscription it returns removes that same entry through
 * remove. Readers take the current list without locking. call runs code supplied by an entry,
 * turning a thrown RuntimeException or LinkageError into an empty result and logging it once per
 * id.
 */
package net.torvaren.lobby.extension;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;

import net.torvaren.api.event.Subscription;

/** One lobby extension registry: validated, ordered, copy-on-write, and safe to read from the event thread. */
public final class EntryRegistry<T> {

    /**
     * Ids are 1 to 48 characters of lowercase letters, digits, underscore or hyphen; for example
     * "daily-reward_2" matches and "Daily" does not.
     */
    public static final Pattern ID = Pattern.compile("[a-z0-9_-]{1,48}");

    private static final System.Logger LOGGER = System.getLogger("TORVAREN");

    private final String kind;
    private final Function<? super T, String> ids;
    private final ToIntFunction<? super T> orders;
    /** Null when valid, otherwise the reason the entry is rejected. */
    private final Function<? super T, String> problems;
    /**
     * Ids whose failure call has already logged; register drops the id again, so a re-registered
     * entry can be logged once more.
     */
    private final Set<String> reported = ConcurrentHashMap.newKeySet();

    /**
     * Replaced as a whole and never changed in place, so a reader sees either the old or the new
     * list; volatile makes a newly published list visible to other threads.
     */
    private volatile List<T> entries = List.of();

    /**
     * ids gives an entry's id, orders its sort key, and problems a rejection reason or null.
     */
    public EntryRegistry(String kind, Function<? super T, String> ids, ToIntFunction<? super T> orders, Function<? super T, String> problems) {
        this.kind = Objects.requireNonNull(kind, "kind");
        this.ids = Objects.requireNonNull(ids, "ids");
        this.orders = Objects.requireNonNull(orders, "orders");
        this.problems = Objects.requireNonNull(problems, "problems");
    }

    public static boolean validId(String id) {
        return id != null && ID.matcher(id).matches();
    }

    /** Adds the entry; an invalid or duplicate entry is rejected with an exception. */
    public Subscription register(T entry) {
        Objects.requireNonNull(entry, kind);
        String id = this.ids.apply(entry);
        if (!validId(id)) {
            throw new IllegalArgumentException(kind + " id '" + id + "' must match " + ID.pattern());
        }
        String problem = this.problems.apply(entry);
        if (problem != null) {
            throw new IllegalArgumentException(kind + " '" + id + "': " + problem);
        }
        // The duplicate check and the list swap share the lock with remove, so two concurrent
        // registrations of one id cannot both pass.
        synchronized (this) {
            if (get(id).isPresent()) {
                throw new IllegalArgumentException(kind + " '" + id + "' is already registered");
            }
            List<T> updated = new ArrayList<>(this.entries);
            updated.add(entry);
            // List.sort is stable, so equal orders keep registration order: a(5), b(1), c(5) end
            // up as b, a, c.
            updated.sort(Comparator.comparingInt(this.orders));
            this.entries = List.copyOf(updated);
        }
        // Done after the lock is released.
        this.reported.remove(id);
        // Removes the first element equal to this entry; unsubscribing a second time finds nothing
        // and changes nothing.
        return () -> remove(entry);
    }

    public List<T> all() {
        return this.entries;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public Optional<T> get(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Linear scan of the current snapshot, applying ids to each entry.
        for (T each : this.entries) {
            if (id.equals(this.ids.apply(each))) {
                return Optional.of(each);
            }
        }
        return Optional.empty();
    }

    /** Runs foreign code. A throwing entry yields an empty result and is logged once. */
    public <R> Optional<R> call(T entry, Supplier<? extends R> action) {
        try {
            // A null result counts as empty, just like a failure.
            return Optional.ofNullable(action.get());
        } catch (RuntimeException | LinkageError failure) {
            String id = this.ids.apply(entry);
            if (this.reported.add(id)) {
                LOGGER.log(System.Logger.Level.WARNING,
                        "The " + this.kind + " '" + id + "' of another plugin failed",
                        failure);
            }
            return Optional.empty();
        }
    }

    /**
     * Shares the lock with register so that neither copy-and-replace loses the other's change.
     */
    private synchronized void remove(T entry) {
        List<T> updated = new ArrayList<>(this.entries);
        if (updated.remove(entry)) {
            this.entries = List.copyOf(updated);
        }
    }
}
