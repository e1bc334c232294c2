/*
 * Holds one placed leaderboard's settings and position. The compact constructor normalises them,
 * so every instance has a lowercase valid id, a stat in key form, a non-null period, a size within
 * 1 to MAX_SIZE, a non-null world and non-null texts. at() makes a copy at a new position, and
 * chunkX/chunkZ derive the chunk from the coordinates.
 */
package net.torvaren.lobby.leaderboard;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import net.torvaren.api.stats.StatKeys;
import net.torvaren.api.stats.StatPeriod;

/**
 * One leaderboard in the world.
 *
 * <p>The stat, the period and the size belong to the board, not to the
 * display.
 */
public record LeaderboardBoard(String id, String stat, StatPeriod period, int size,
                               String world, double x, double y, double z, float yaw,
                               String title, String line) {

    /**
     * A lowercase letter or digit first, then up to 31 letters, digits or hyphens, so an id is 1
     * to 32 characters long.
     */
    public static final Pattern ID = Pattern.compile("[a-z0-9][a-z0-9-]{0,31}");

    public static final int DEFAULT_SIZE = 10;

    public static final int MAX_SIZE = 20;

    public LeaderboardBoard {
        if (!validId(id)) {
            throw new IllegalArgumentException("'" + id + "' is no leaderboard id, use " + ID.pattern());
        }
        // Checked case-insensitively above and stored lowercase, so ABC and abc name the same
        // board.
        id = id.toLowerCase(Locale.ROOT);

        stat = StatKeys.key(stat);
        period = Objects.requireNonNullElse(period, StatPeriod.ALL_TIME);
        // An out-of-range size is pulled in rather than rejected: 0 becomes 1 and 50 becomes 20.
        size = Math.clamp(size, 1, MAX_SIZE);
        Objects.requireNonNull(world, "world");

        title = title == null ? "" : title;
        line = line == null ? "" : line;
    }

    public static boolean validId(String id) {
        return id != null && ID.matcher(id.toLowerCase(Locale.ROOT)).matches();
    }

    /** The same board, moved - id, stat, period and size stay. */
    public LeaderboardBoard at(String targetWorld, double targetX, double targetY, double targetZ, float targetYaw) {
        return new LeaderboardBoard(id, stat, period, size, targetWorld, targetX, targetY, targetZ, targetYaw, title, line);
    }

    /** Which chunk the board stands in. */
    public int chunkX() {
        // Flooring first puts negative coordinates in the right chunk. For x = -0.5, the floor is
        // -1 and -1 >> 4 is -1, where a plain cast would give 0. For x = 17.9, 17 >> 4 gives 1.
        return (int) Math.floor(x) >> 4;
    }

    public int chunkZ() {
        return (int) Math.floor(z) >> 4;
    }
}
