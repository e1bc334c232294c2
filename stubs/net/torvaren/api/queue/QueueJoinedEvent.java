// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

import java.util.UUID;

import net.torvaren.api.event.TorvarenEvent;

/** A player joined the queue; size is the queue's size afterwards. */
public record QueueJoinedEvent(UUID player, QueueTarget target, int size) implements TorvarenEvent {
}
