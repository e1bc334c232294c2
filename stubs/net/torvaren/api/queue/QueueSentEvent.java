// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

import java.util.UUID;

import net.torvaren.api.event.TorvarenEvent;

/** A player was sent on from the queue; size is the queue's size afterwards. */
public record QueueSentEvent(UUID player, QueueTarget target, int size) implements TorvarenEvent {
}
