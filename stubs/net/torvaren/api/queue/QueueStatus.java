// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

/** How a travel request ended. */
public enum QueueStatus {
    /** Sent on to a server. */
    SENT,
    /** Waiting in the target's queue. */
    QUEUED,
    /** The target is the server the player is on. */
    ALREADY_THERE,
    /** A party member travels with its leader; the stand-in has no parties in queues, so it never answers this. */
    NOT_LEADER,
    /** No server or group of that name. */
    UNKNOWN_TARGET
}
