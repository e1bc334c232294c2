/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.joinme;

import java.util.UUID;

/**
 * A join request: someone asks the network to join them on their server. nick is the name the
 * creator plays under, or null when they are not nicked.
 */
public record JoinMe(String id, UUID creator, String creatorName, String nick, String server, String game,
                     int players, String state, long created) {

    public boolean nicked() {
        return nick != null;
    }
}
