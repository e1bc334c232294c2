// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.shared.status;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Picks a lobby for a joining player. Only reachable and permitted candidates count, premium ones
 * only with premium auto-join. While some candidate is under its soft max (0 = no limit), the
 * full ones are left out. Then fill-first takes the first in list order, least-players the
 * emptiest (the first of equals) and random any.
 */
public final class LobbySelector {

    private LobbySelector() {
    }

    /** One lobby on offer with what the choice needs to know about it. */
    public record Candidate<T>(T value, int players, int softMax, boolean reachable, boolean premium,
                               boolean permitted) {
    }

    /** How joining players are spread over the lobbies. */
    public enum Strategy {
        LEAST_PLAYERS("least-players"),
        FILL_FIRST("fill-first"),
        RANDOM("random");

        private final String id;

        Strategy(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /** The strategy with this id, ignoring case and surrounding spaces. */
        public static Optional<Strategy> parse(String id) {
            String wanted = id == null ? "" : id.strip().toLowerCase(Locale.ROOT);
            return Arrays.stream(values()).filter(strategy -> strategy.id.equals(wanted)).findFirst();
        }
    }

    public static <T> Optional<T> pick(List<Candidate<T>> candidates, Strategy strategy, boolean premiumAutoJoin) {
        List<Candidate<T>> allowed = candidates.stream()
                .filter(Candidate::reachable)
                .filter(Candidate::permitted)
                .filter(candidate -> !candidate.premium() || premiumAutoJoin)
                .toList();
        List<Candidate<T>> underSoftMax = allowed.stream()
                .filter(candidate -> candidate.softMax() <= 0 || candidate.players() < candidate.softMax())
                .toList();
        List<Candidate<T>> pool = underSoftMax.isEmpty() ? allowed : underSoftMax;
        if (pool.isEmpty()) {
            return Optional.empty();
        }
        Candidate<T> chosen = switch (strategy) {
            case FILL_FIRST -> pool.getFirst();
            case LEAST_PLAYERS -> pool.stream().min(Comparator.comparingInt(Candidate::players)).orElseThrow();
            case RANDOM -> pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        };
        return Optional.of(chosen.value());
    }
}
