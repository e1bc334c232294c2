// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

import java.util.Optional;

/** Where other plug-ins find the queue service. */
public final class QueueApi {

    private static volatile QueueService service;

    private QueueApi() {
    }

    public static Optional<QueueService> service() {
        return Optional.ofNullable(service);
    }

    /** Set by the core at start-up, null when it stops. */
    public static void register(QueueService registered) {
        service = registered;
    }
}
