/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.reward;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.reward.DailyStatus;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.text.TimeAgo;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.serialize.SerializationException;

/**
 * Daily rewards kept in memory: one claim per calendar day (server time zone); claiming on the
 * day after the last claim extends the streak, a missed day starts it again at 1. Core config:
 * daily-rewards.profile-entry (default true), daily-rewards.cycle (days, default 7),
 * daily-rewards.coins (coins per cycle day, default 100, 150, 200, 250, 300, 400, 750; days past
 * the list's end take its last value).
 */
@Singleton
public final class PaperDailyRewards {

    private static final List<Long> DEFAULT_COINS = List.of(100L, 150L, 200L, 250L, 300L, 400L, 750L);

    public record Settings(boolean profileEntry, Schedule schedule) {
    }

    /** Maps a streak onto its day of the cycle, 1 to cycle. */
    public record Schedule(int cycle) {

        public int day(int streak) {
            return Math.floorMod(Math.max(1, streak) - 1, cycle) + 1;
        }
    }

    /** What a claim at some streak gives. */
    public record Reward(int day, long coins) {
    }

    private static final class State {
        LocalDate last;
        int streak;
        int best;
    }

    private final JavaPlugin plugin;
    private final ProfileService profiles;
    private final LocaleService locale;
    private final RewardSummary summary;
    private final Settings settings;
    private final List<Long> coins;
    private final Map<UUID, State> states = new ConcurrentHashMap<>();

    @Inject
    public PaperDailyRewards(JavaPlugin plugin, CoreConfig config, ProfileService profiles, LocaleService locale,
                             RewardSummary summary) {
        this.plugin = plugin;
        this.profiles = profiles;
        this.locale = locale;
        this.summary = summary;
        int cycle = Math.max(1, config.node("daily-rewards", "cycle").getInt(7));
        this.settings = new Settings(config.node("daily-rewards", "profile-entry").getBoolean(true),
                new Schedule(cycle));
        List<Long> configured;
        try {
            configured = config.node("daily-rewards", "coins").getList(Long.class);
        } catch (SerializationException e) {
            configured = null;
        }
        this.coins = configured == null || configured.isEmpty() ? DEFAULT_COINS : List.copyOf(configured);
    }

    public Settings settings() {
        return settings;
    }

    public int cycle() {
        return settings.schedule().cycle();
    }

    /** The player's status right now (a player never seen starts with nothing claimed). */
    public Optional<DailyStatus> cached(UUID player) {
        State state = states.computeIfAbsent(player, key -> new State());
        synchronized (state) {
            return Optional.of(status(state));
        }
    }

    public Reward reward(int streak) {
        int day = settings.schedule().day(streak);
        return new Reward(day, coins.get(Math.min(day, coins.size()) - 1));
    }

    /** The time until the next claim opens, as a friends.time.&lt;unit&gt; text. */
    public Component remaining(DailyStatus status, Locale language) {
        TimeAgo left = TimeAgo.remaining(status.nextClaim() - System.currentTimeMillis());
        return locale.render("friends.time." + left.unit().key(), language,
                Placeholder.unparsed("amount", Long.toString(left.amount())));
    }

    /**
     * Claims today's reward: the coins go onto the player's profile, the player is told, then
     * after runs (on the main thread; it may be null). A claim already made today is only told.
     */
    public void claimAndTell(Player player, Runnable after) {
        State state = states.computeIfAbsent(player.getUniqueId(), key -> new State());
        Locale language = PlayerLocales.of(player, profiles);
        DailyStatus before;
        synchronized (state) {
            before = status(state);
            if (before.claimable()) {
                state.last = today();
                state.streak = before.nextStreak();
                state.best = Math.max(state.best, state.streak);
            }
        }
        if (!before.claimable()) {
            player.sendMessage(locale.render("daily.already-claimed", language,
                    Placeholder.component("time", remaining(before, language))));
            if (after != null) {
                after.run();
            }
            return;
        }
        Reward reward = reward(before.nextStreak());
        profiles.modify(player.getUniqueId(),
                profile -> profile.setBalance(Currency.COINS, profile.balance(Currency.COINS) + reward.coins()))
                .whenComplete((profile, error) -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (error != null) {
                        synchronized (state) {
                            state.last = null;
                        }
                        player.sendMessage(locale.render("daily.failed", language));
                    } else {
                        player.sendMessage(locale.render("daily.claimed", language,
                                Placeholder.unparsed("day", Integer.toString(reward.day())),
                                Placeholder.unparsed("streak", Integer.toString(before.nextStreak()))));
                        summary.lines(reward, language).forEach(player::sendMessage);
                    }
                    if (after != null) {
                        after.run();
                    }
                }));
    }

    private DailyStatus status(State state) {
        LocalDate today = today();
        boolean claimable = state.last == null || state.last.isBefore(today);
        boolean running = state.last != null && !state.last.isBefore(today.minusDays(1));
        int streak = running ? state.streak : 0;
        long next = claimable ? System.currentTimeMillis()
                : today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return new DailyStatus(claimable, streak, state.best, streak + 1, next);
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }
}
