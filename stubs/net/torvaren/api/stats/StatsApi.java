/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.Optional;

/** Static access to the stats service while the stats module is on. */
public final class StatsApi {

    private static volatile StatsService service;

    private StatsApi() {
    }

    public static Optional<StatsService> service() {
        return Optional.ofNullable(service);
    }

    /** Set at start-up; null withdraws it. */
    public static void provide(StatsService stats) {
        service = stats;
    }
}
