/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.social;

/** The ranks in a clan, highest first. */
public enum ClanRole {
    LEADER("leader"),
    CO_LEADER("co-leader"),
    MODERATOR("moderator"),
    MEMBER("member");

    private final String id;

    ClanRole(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Higher ranks give a higher number: MEMBER 0 up to LEADER 3. */
    public int rank() {
        return values().length - 1 - ordinal();
    }

    /** The next rank up, or this one at the top. */
    public ClanRole above() {
        return ordinal() == 0 ? this : values()[ordinal() - 1];
    }

    /** The next rank down, or this one at the bottom. */
    public ClanRole below() {
        return ordinal() == values().length - 1 ? this : values()[ordinal() + 1];
    }

    /** The role with this id, or MEMBER for an unknown one. */
    public static ClanRole byId(String id) {
        for (ClanRole role : values()) {
            if (role.id.equalsIgnoreCase(id)) {
                return role;
            }
        }
        return MEMBER;
    }
}
