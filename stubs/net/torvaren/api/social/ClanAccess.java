/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.social;

/** Who may join a clan: anyone, invited players only, or nobody. */
public enum ClanAccess {
    OPEN("open"),
    INVITE("invite"),
    CLOSED("closed");

    private final String id;

    ClanAccess(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** The option after this one, wrapping round to the first. */
    public ClanAccess next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /** The access with this id, or INVITE for an unknown one. */
    public static ClanAccess byId(String id) {
        for (ClanAccess access : values()) {
            if (access.id.equalsIgnoreCase(id)) {
                return access;
            }
        }
        return INVITE;
    }
}
