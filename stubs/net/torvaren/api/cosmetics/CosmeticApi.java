/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.cosmetics;

import java.util.Optional;

import net.torvaren.core.cosmetics.PaperCosmetics;

/** Static access to the cosmetics service while the cosmetics module is on. */
public final class CosmeticApi {

    private static volatile PaperCosmetics service;

    private CosmeticApi() {
    }

    public static Optional<PaperCosmetics> service() {
        return Optional.ofNullable(service);
    }

    /** Set at start-up; null withdraws it. */
    public static void provide(PaperCosmetics cosmetics) {
        service = cosmetics;
    }
}
