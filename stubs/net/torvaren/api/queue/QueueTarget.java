// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.queue;

import java.util.Locale;

/** Where a queue leads: one server, or any server of a group. */
public record QueueTarget(boolean isGroup, String name) {

    public static QueueTarget server(String name) {
        return new QueueTarget(false, name);
    }

    public static QueueTarget group(String name) {
        return new QueueTarget(true, name);
    }

    /** The queue's key, e.g. "server:survival-1" or "group:survival" (lower case). */
    public String id() {
        return (isGroup ? "group:" : "server:") + name.toLowerCase(Locale.ROOT);
    }
}
