/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.Locale;
import java.util.Optional;

/** The spans a stat is counted over. */
public enum StatPeriod {
    ALL_TIME("alltime"),
    WEEKLY("weekly"),
    MONTHLY("monthly");

    private final String id;

    StatPeriod(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static Optional<StatPeriod> byId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        String wanted = id.trim().toLowerCase(Locale.ROOT);
        for (StatPeriod period : values()) {
            if (period.id.equals(wanted)) {
                return Optional.of(period);
            }
        }
        return Optional.empty();
    }
}
