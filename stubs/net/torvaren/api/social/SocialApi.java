/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.social;

import java.util.Optional;

import net.torvaren.core.social.BackendClanService;

/** Static access to the clan lookups while the social module is on. */
public final class SocialApi {

    private static volatile BackendClanService clans;

    private SocialApi() {
    }

    public static Optional<BackendClanService> clans() {
        return Optional.ofNullable(clans);
    }

    /** Set at start-up; null withdraws it. */
    public static void provide(BackendClanService service) {
        clans = service;
    }
}
