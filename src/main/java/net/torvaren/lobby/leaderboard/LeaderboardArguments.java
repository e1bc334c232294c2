/*
 * Parses the create subcommand's arguments into either a Create with defaults filled in or an
 * Invalid that names a message key and the offending value. The caller checks which record came
 * back and sends the message itself.
 */
package net.torvaren.lobby.leaderboard;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.torvaren.api.stats.StatKeys;
import net.torvaren.api.stats.StatPeriod;

/**
 * {@code create <id> <stat> [period] [size]}, parsed and checked against
 * the enabled periods - everything that can go wrong here is answered
 * with a message instead of an exception.
 */
public final class LeaderboardArguments {

    /**
     * Sealed, so a caller handling Create and Invalid has covered every result.
     */
    public sealed interface Result permits Create, Invalid {
    }

    public record Create(String id, String stat, StatPeriod period, int size) implements Result {
    }

    public record Invalid(String messageKey, String value) implements Result {
    }

    /**
     * Static helpers only; constructing an instance always fails.
     */
    private LeaderboardArguments() {
        throw new AssertionError();
    }

    public static Result create(String[] args, Set<StatPeriod> periods) {
        // args[0] is the action, so 3 to 5 entries means an id and a stat plus up to two optional
        // values. Any other count gets the usage key with an empty value.
        if (args.length < 3 || args.length > 5) {
            return new Invalid("lobby.leaderboard.usage", "");
        }

        // Lowercased before the check, so My-Board is stored as my-board, while the error still
        // shows what was typed.
        String id = args[1].toLowerCase(Locale.ROOT);
        if (!LeaderboardBoard.validId(id)) {
            return new Invalid("lobby.leaderboard.invalid-id", args[1]);
        }

        if (!StatKeys.valid(args[2])) {
            return new Invalid("lobby.leaderboard.invalid-stat", args[2]);
        }
        // The input is turned into its key form only after it has passed validation.
        String stat = StatKeys.key(args[2]);

        StatPeriod period = StatPeriod.ALL_TIME;
        int size = LeaderboardBoard.DEFAULT_SIZE;

        // Both after the stat, order doesn't matter.
        for (int index = 3; index < args.length; index++) {
            // Each extra value is tried first as a period id, then as a 1 to 3 digit size. A value
            // that is neither is reported with the invalid-period key. A later value of the same
            // kind overwrites an earlier one, so "5 10" ends with size 10.
            String value = args[index];
            Optional<StatPeriod> parsed = StatPeriod.byId(value);

            if (parsed.isPresent()) {
                // A known period that isn't in the enabled set is rejected with the same key as an
                // unknown one.
                if (!periods.contains(parsed.get())) {
                    return new Invalid("lobby.leaderboard.invalid-period", value);
                }

                period = parsed.get();
            } else if (value.matches("\\d{1,3}")) {
                size = Integer.parseInt(value);
                // Three digits pass the pattern but not necessarily the range: "15" is accepted,
                // while "0" and "25" are rejected against MAX_SIZE 20.
                if (size < 1 || size > LeaderboardBoard.MAX_SIZE) {
                    return new Invalid("lobby.leaderboard.invalid-size", value);
                }

            } else {
                return new Invalid("lobby.leaderboard.invalid-period", value);
            }
        }

        return new Create(id, stat, period, size);
    }
}
