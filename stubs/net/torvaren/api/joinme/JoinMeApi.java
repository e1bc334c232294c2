/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.joinme;

import java.util.Optional;

import net.torvaren.core.joinme.PaperJoinMe;

/** Static access to the join-me service while the joinme module is on. */
public final class JoinMeApi {

    private static volatile PaperJoinMe service;

    private JoinMeApi() {
    }

    public static Optional<PaperJoinMe> service() {
        return Optional.ofNullable(service);
    }

    /** Set at start-up; null withdraws it. */
    public static void provide(PaperJoinMe joinMe) {
        service = joinMe;
    }
}
