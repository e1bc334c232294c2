// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

import java.util.Optional;

/** The answer to a travel request: its status, the server it chose and the place in the queue (0 = none). */
public record QueueResult(QueueStatus status, Optional<String> server, int position) {

    public boolean sent() {
        return status == QueueStatus.SENT;
    }

    public boolean waiting() {
        return status == QueueStatus.QUEUED;
    }
}
