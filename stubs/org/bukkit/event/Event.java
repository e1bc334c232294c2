// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners. */
public abstract class Event {

    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean async) {
        this.async = async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }

    /** A three-way answer some events carry. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
