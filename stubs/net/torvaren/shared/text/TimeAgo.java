/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.shared.text;

/**
 * A span of time as its largest whole unit and the amount of it, e.g. 90 minutes is 1 hour.
 * The unit's key names the text "friends.time.&lt;key&gt;" with the placeholder &lt;amount&gt;.
 */
public record TimeAgo(Unit unit, long amount) {

    public enum Unit {
        SECONDS("seconds", 1_000L),
        MINUTES("minutes", 60_000L),
        HOURS("hours", 3_600_000L),
        DAYS("days", 86_400_000L),
        WEEKS("weeks", 7 * 86_400_000L),
        MONTHS("months", 30 * 86_400_000L),
        YEARS("years", 365 * 86_400_000L);

        private final String key;
        private final long millis;

        Unit(String key, long millis) {
            this.key = key;
            this.millis = millis;
        }

        public String key() {
            return key;
        }

        public long millis() {
            return millis;
        }
    }

    /** The time passed from then until now (never negative). */
    public static TimeAgo since(long then, long now) {
        return of(now - then);
    }

    /** A time still to go, in milliseconds (never negative). */
    public static TimeAgo remaining(long millis) {
        return of(millis);
    }

    private static TimeAgo of(long millis) {
        long span = Math.max(0L, millis);
        Unit[] units = Unit.values();
        for (int i = units.length - 1; i > 0; i--) {
            if (span >= units[i].millis) {
                return new TimeAgo(units[i], span / units[i].millis);
            }
        }
        return new TimeAgo(Unit.SECONDS, span / Unit.SECONDS.millis);
    }
}
