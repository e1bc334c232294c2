package net.torvaren.lobby.util;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player cooldown bookkeeping. The clock is passed in, so the tracker
 * never reads wall time itself.
 */
public final class CooldownTracker {
    private final long durationMillis;
    private final Map<UUID, Long> lastUse = new ConcurrentHashMap<>();

    public CooldownTracker(Duration duration) {
        this.durationMillis = duration.toMillis();
    }

    /**
     * Tries to start a cooldown at {@code nowMillis}. Returns {@code false}
     * while {@code id} is still cooling; {@code true} starts a fresh cooldown.
     */
    public boolean tryUse(UUID id, long nowMillis) {
        Long last = lastUse.get(id);
        // The cooldown runs for the half-open interval: at exactly last plus duration, a new use
        // is allowed again.
        if (last != null && nowMillis - last < durationMillis) {
            return false;
        }
        // Only a successful use moves the timestamp, so a rejected attempt does not extend the
        // wait.
        lastUse.put(id, nowMillis);
        return true;
    }

    /** Milliseconds until {@code id} may start another cooldown; {@code 0} means now. */
    public long remainingMillis(UUID id, long nowMillis) {
        Long last = lastUse.get(id);
        if (last == null) {
            return 0L;
        }
        // Clamped at zero, so a cooldown that is long past reports 0 rather than a negative value.
        return Math.max(0L, durationMillis - (nowMillis - last));
    }

    /** Drops everything tracked for {@code id}. */
    public void clear(UUID id) {
        lastUse.remove(id);
    }
}
