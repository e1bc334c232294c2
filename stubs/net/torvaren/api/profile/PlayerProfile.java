/*
 * Stand-in for TorvarenCore (small working replacement): a player's profile data.
 */
package net.torvaren.api.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.torvaren.api.economy.Currency;

/** Level, xp, balances, chosen language and free settings of one player. */
public final class PlayerProfile {
    /** The xp the first level needs; every further level needs {@link #XP_STEP} more. */
    private static final long BASE_XP = 500L;
    private static final long XP_STEP = 250L;

    private final UUID uuid;
    private int level;
    private long xp;
    private final Map<String, Long> balances;
    private String locale;
    private final Map<String, String> settings;

    PlayerProfile(UUID uuid, int level, long xp, Map<String, Long> balances, String locale,
                  Map<String, String> settings) {
        this.uuid = uuid;
        this.level = Math.max(1, level);
        this.xp = Math.max(0L, xp);
        this.balances = new LinkedHashMap<>(balances);
        this.locale = locale;
        this.settings = new LinkedHashMap<>(settings);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public int getLevel() {
        return level;
    }

    /** The xp gathered towards the next level. */
    public long getXp() {
        return xp;
    }

    /** The xp the current level needs to reach the next one: 500 at level 1, 250 more per level. */
    public long xpForNextLevel() {
        return BASE_XP + XP_STEP * (level - 1L);
    }

    public long balance(Currency currency) {
        return balances.getOrDefault(currency.id(), 0L);
    }

    public void setBalance(Currency currency, long amount) {
        balances.put(currency.id(), amount);
    }

    /** The language tag the player picked, or null when they never picked one. */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /** Free string settings, e.g. {@code locale-override}; changes are saved by {@link ProfileService#modify}. */
    public Map<String, String> getSettings() {
        return settings;
    }

    Map<String, Long> balances() {
        return balances;
    }
}
