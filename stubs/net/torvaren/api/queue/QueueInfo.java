// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

/** A queue and how many players wait in it. */
public record QueueInfo(QueueTarget target, int size) {
}
