// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The network's queues. */
public interface QueueService {

    /** Every queue someone waits in, with its size. */
    CompletableFuture<List<QueueInfo>> queues();
}
