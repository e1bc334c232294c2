/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.nick;

/** The outcome of a nick change and the name it concerns ("" when none). */
public record NickResult(Status status, String name) {

    public enum Status {
        APPLIED,
        STORED,
        REMOVED,
        NOT_NICKED,
        INVALID_NAME,
        NAME_TAKEN,
        NO_FREE_NAME,
        BUSY,
        DISABLED,
        FAILED
    }

    public NickResult {
        name = name == null ? "" : name;
    }

    public static NickResult of(Status status) {
        return new NickResult(status, "");
    }

    /** Whether the change happened. */
    public boolean success() {
        return status == Status.APPLIED || status == Status.STORED || status == Status.REMOVED;
    }
}
