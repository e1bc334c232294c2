/*
 * Checks EntryRegistry, which holds extension entries keyed by id and sorted by an order value.
 * register validates the id and a rule given by the caller, then returns a Subscription whose
 * unsubscribe removes the entry again. call runs code on behalf of an entry, turning a thrown
 * exception or error into an empty result that is logged once per registration.
 */
package net.torvaren.lobby.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.torvaren.api.event.Subscription;

import org.junit.jupiter.api.Test;

class EntryRegistryTest {

    record Entry(String id, int order) {
    }

    /**
     * The last argument returns an error text for a bad entry or null for a good one; here a
     * negative order is refused.
     */
    private final EntryRegistry<Entry> registry = new EntryRegistry<>("tile", Entry::id, Entry::order,
            entry -> entry.order() < 0 ? "order must not be negative" : null);

    private List<String> ids() {
        return registry.all().stream().map(Entry::id).toList();
    }

    @Test
    void entriesAreCheckedAndKeptInStableOrder() {
        // An uppercase id, an empty id, a 49-character id and a negative order are all refused.
        for (Entry bad : List.of(new Entry("Nav", 0), new Entry("", 0), new Entry("a".repeat(49), 0), new Entry("x", -1)))
            assertThrows(IllegalArgumentException.class, () -> registry.register(bad), bad.id());
        Subscription b = registry.register(new Entry("b", 5));
        registry.register(new Entry("a", 1));
        registry.register(new Entry("c", 5));
        registry.register(new Entry("d_-9", 0));
        assertThrows(IllegalArgumentException.class, () -> registry.register(new Entry("a", 2)));
        // Entries sort by order; b and c share order 5 and keep their registration order, and d_-9
        // shows that digits, underscore and hyphen are accepted in an id.
        assertEquals(List.of("d_-9", "a", "b", "c"), ids());

        b.unsubscribe();
        // A second unsubscribe does nothing.
        b.unsubscribe();
        assertEquals(List.of("d_-9", "a", "c"), ids());
        registry.register(new Entry("b", 5));
        // A new registration counts as the latest, so b now follows c among the order 5 entries.
        assertEquals(List.of("d_-9", "a", "c", "b"), ids());
    }

    @Test
    void aFailingEntryIsSwallowedAndLoggedOnce() {
        List<LogRecord> records = new ArrayList<>();
        Logger logger = Logger.getLogger("TORVAREN");
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        logger.addHandler(handler);
        try {
            Entry broken = new Entry("broken", 0);
            Subscription first = registry.register(broken);
            for (int i = 0; i < 3; i++)
                assertEquals(Optional.empty(), registry.call(broken, () -> { throw new IllegalStateException("boom"); }));
            assertEquals(1, records.size());
            first.unsubscribe();
            registry.register(broken);
            // After unregistering and registering again, the next failure is logged anew, and an
            // Error such as LinkageError is caught as well.
            registry.call(broken, () -> { throw new LinkageError("again"); });
            assertEquals(2, records.size());
            assertEquals(Optional.of("ok"), registry.call(broken, () -> "ok"));
            // A null result also becomes an empty Optional.
            assertEquals(Optional.empty(), registry.call(broken, () -> null));
        } finally {
            logger.removeHandler(handler);
        }
    }
}
