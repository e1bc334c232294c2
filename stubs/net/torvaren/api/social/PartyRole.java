/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.social;

/** The roles in a party, highest first. */
public enum PartyRole {
    LEADER("leader"),
    MODERATOR("moderator"),
    MEMBER("member");

    private final String id;

    PartyRole(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** The role with this id, or MEMBER for an unknown one. */
    public static PartyRole byId(String id) {
        for (PartyRole role : values()) {
            if (role.id.equalsIgnoreCase(id)) {
                return role;
            }
        }
        return MEMBER;
    }
}
