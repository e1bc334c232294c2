/*
 * Checks CooldownTracker, which allows one use per UUID and blocks further uses until the given
 * duration has passed since the last allowed one, with the current time passed in as milliseconds.
 */
package net.torvaren.lobby.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CooldownTrackerTest {

    @Test
    void cooldownIsHalfOpenAndRejectedTriesDoNotExtendIt() {
        CooldownTracker tracker = new CooldownTracker(Duration.ofSeconds(1));
        UUID alex = UUID.randomUUID();
        UUID sam = UUID.randomUUID();
        assertEquals(0, tracker.remainingMillis(alex, 5));
        // A use at 1000 with 1 second blocks until 2000: at 1999 one millisecond remains, at 2000
        // it is allowed again, and the refused try at 1999 did not push that point back.
        assertTrue(tracker.tryUse(alex, 1000));
        assertFalse(tracker.tryUse(alex, 1999));
        assertEquals(1, tracker.remainingMillis(alex, 1999));
        assertTrue(tracker.tryUse(sam, 1500));
        assertTrue(tracker.tryUse(alex, 2000));
        assertEquals(0, tracker.remainingMillis(alex, 9000));

        assertFalse(tracker.tryUse(alex, 2001));
        // clear resets one UUID only; the other is still blocked at 2001 after its use at 1500.
        tracker.clear(alex);
        assertTrue(tracker.tryUse(alex, 2001));
        assertFalse(tracker.tryUse(sam, 2001));
    }
}
