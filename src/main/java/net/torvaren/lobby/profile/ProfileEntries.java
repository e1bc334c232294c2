/*
 * Adds the lobby's stats and daily-rewards rows to the profile menu and removes them again.
 * register() checks each module's state and settings, builds the row through a shared factory, and
 * keeps the returned subscriptions; unregister() cancels exactly those. Each row's icon is rebuilt
 * per viewer from cached data in that viewer's locale. A stats click closes the menu and runs the
 * stats command, and a daily click asks the rewards module to claim.
 */
package net.torvaren.lobby.profile;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.event.Subscription;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.reward.DailyStatus;
import net.torvaren.api.stats.PlayerStats;
import net.torvaren.api.stats.StatDefinition;
import net.torvaren.core.ModuleState;
import net.torvaren.core.gui.ClickContext;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.reward.PaperDailyRewards;
import net.torvaren.core.reward.RewardSummary;
import net.torvaren.core.stats.PaperStats;
import net.torvaren.core.stats.StatTexts;
import net.torvaren.core.stats.StatsSettings;
import net.torvaren.core.stats.StatsView;
import net.torvaren.lobby.api.LobbyMenuEntry;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.menu.LobbyMenus;
import net.torvaren.lobby.menu.MenuKit;
import net.torvaren.shared.stats.DocumentStatsService;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The built-in rows on the profile menu, registered only when their module is
 * enabled.
 *
 * <p>The stats row is registered only when its {@code profileEntry} setting is
 * set AND the stats service is present; the daily-rewards row only when the
 * daily-rewards {@code profileEntry} setting is set.
 */
@Singleton
public final class ProfileEntries {
    /** Id of the stats row on the profile menu. */
    public static final String STATS_ID = "torvaren-stats";

    /** Id of the daily-rewards row on the profile menu. */
    public static final String DAILY_ID = "torvaren-daily";

    /**
     * Fixed sort keys that order() hands back unchanged; the stats row's -20 is lower than the
     * daily row's -10.
     */
    private static final int STATS_ORDER = -20;
    private static final int DAILY_ORDER = -10;

    private final LobbyExtensions extensions;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final ModuleState modules;
    private final Injector injector;
    private final Provider<LobbyMenus> menus;
    private final MenuKit kit;
    /**
     * Subscriptions from successful registrations, the only state shared by register() and
     * unregister().
     */
    private final List<Subscription> registered = new ArrayList<>();

    @Inject
    public ProfileEntries(LobbyExtensions extensions, LocaleService locale, ProfileService profiles, ModuleState modules,
                          Injector injector, Provider<LobbyMenus> menus, MenuKit kit) {
        this.extensions = extensions;
        this.locale = locale;
        this.profiles = profiles;
        this.modules = modules;
        this.injector = injector;
        this.menus = menus;
        this.kit = kit;
    }

    /** Registers the enabled built-in rows. */
    public void register() {
        // The && short-circuits, so StatsSettings is only fetched from the injector when the stats
        // module is enabled.
        if (modules.enabled("stats") && injector.getInstance(StatsSettings.class).profileEntry()) {
            PaperStats stats = injector.getInstance(PaperStats.class);
            // Without a stats service there is nothing to read values from, so no row is
            // registered even when the setting asks for one.
            if (stats.service().isPresent()) {
                registered.add(extensions.profile().register(stats(stats.service().get())));
            }
        }
        if (modules.enabled("daily-rewards")) {
            PaperDailyRewards rewards = injector.getInstance(PaperDailyRewards.class);
            if (rewards.settings().profileEntry()) {
                registered.add(extensions.profile().register(daily(rewards)));
            }
        }
    }

    /** Removes the registered rows. */
    public void unregister() {
        registered.forEach(Subscription::unsubscribe);
        // Clearing after unsubscribing means a second unregister() does nothing, and a later
        // register() starts from an empty list.
        registered.clear();
    }

    // --- Stats row -----------------------------------------------------------

    private LobbyMenuEntry stats(DocumentStatsService stats) {
        // Settings and texts are fetched once, when the row is built, and every icon render reuses
        // them.
        StatsSettings settings = injector.getInstance(StatsSettings.class);
        StatTexts texts = injector.getInstance(StatTexts.class);
        return entry(STATS_ID, STATS_ORDER, viewer -> {
            Locale target = PlayerLocales.of(viewer, profiles);
            // With nothing cached for the viewer, an empty snapshot built from their id and name
            // stands in, so the icon still renders.
            PlayerStats snapshot = stats.cached(viewer.getUniqueId())
                    .orElseGet(() -> PlayerStats.empty(viewer.getUniqueId(), viewer.getName()));
            List<Component> lore = new ArrayList<>();
            // Only the definitions StatsView.profile picks, given the snapshot, all definitions
            // and the profile limit, get a lore line.
            List<StatDefinition> shown = StatsView.profile(
                    snapshot, stats.definitions(), settings.profileLimit());
            for (StatDefinition stat : shown) {
                lore.add(locale.render("stats.menu.line", target,
                        Placeholder.component("stat", texts.name(stat, target)),
                        Placeholder.unparsed("value",
                                stats.format(stat.key(), snapshot.value(stat.key()), target))));
            }
            // If no stat is picked, a single "empty" line replaces the list so the lore is never
            // just the click hint.
            if (shown.isEmpty()) {
                lore.add(locale.render("stats.menu.empty", target));
            }
            // The blank component is a spacer between the stat lines and the click hint.
            lore.add(Component.empty());
            lore.add(locale.render("stats.menu.click", target));
            return ItemBuilder.of(Material.BOOK)
                    .name(locale.render("stats.menu.name", target))
                    .lore(lore)
                    .build();
        }, ctx -> {
            // The close is requested before the command runs, so the stats command is issued from
            // the closing profile menu.
            kit.closeLater(ctx.player());
            ctx.player().performCommand("stats");
        });
    }

    // --- Daily row -----------------------------------------------------------

    private LobbyMenuEntry daily(PaperDailyRewards rewards) {
        RewardSummary summary = injector.getInstance(RewardSummary.class);
        return entry(DAILY_ID, DAILY_ORDER, viewer -> {
            Locale target = PlayerLocales.of(viewer, profiles);
            Optional<DailyStatus> status = rewards.cached(viewer.getUniqueId());
            // A missing cache entry counts as not claimable for the icon: ENDER_CHEST, no glow, no
            // click hint, and empty lore, since the block below only runs when a status is
            // present.
            boolean claimable = status.map(DailyStatus::claimable).orElse(false);
            List<Component> lore = new ArrayList<>();
            status.ifPresent(snapshot -> {
                lore.add(snapshot.claimable()
                        ? locale.render("daily.menu.ready", target)
                        : locale.render("daily.menu.claimed", target,
                                Placeholder.component("time", rewards.remaining(snapshot, target))));
                lore.add(locale.render("daily.menu.streak", target,
                        Placeholder.unparsed("streak", Integer.toString(snapshot.streak())),
                        Placeholder.unparsed("best", Integer.toString(snapshot.bestStreak()))));
                lore.add(Component.empty());
                // The day shown comes from the schedule for the streak the next claim would reach,
                // for example nextStreak 8 mapped by the schedule, and is printed beside
                // rewards.cycle().
                int day = rewards.settings().schedule().day(snapshot.nextStreak());
                lore.add(locale.render("daily.menu.next", target,
                        Placeholder.unparsed("day", Integer.toString(day)),
                        Placeholder.unparsed("cycle", Integer.toString(rewards.cycle()))));
                // The reward summary lines describe the reward for that same next streak, appended
                // after the day line.
                lore.addAll(summary.lines(rewards.reward(snapshot.nextStreak()), target));
            });
            if (claimable) {
                lore.add(Component.empty());
                lore.add(locale.render("daily.menu.click", target));
            }
            // The icon switches between CHEST with a glow when a claim is ready and ENDER_CHEST
            // otherwise.
            return ItemBuilder.of(claimable ? Material.CHEST : Material.ENDER_CHEST)
                    .name(locale.render("daily.menu.name", target))
                    .lore(lore)
                    .glow(claimable)
                    .build();
        }, ctx -> {
            Player player = ctx.player();
            // Unlike the icon, the click treats a missing cache entry as claimable, so a click
            // with no cached status still takes the claim-and-reopen path.
            boolean claimable = rewards.cached(player.getUniqueId())
                    .map(DailyStatus::claimable).orElse(true);
            if (claimable) {
                // After the claim, re-open the profile menu if the player is still online.
                rewards.claimAndTell(player, () -> {
                    if (player.isOnline()) {
                        // The Provider resolves LobbyMenus only when the callback runs, and the
                        // online check keeps the menu from opening for a player who has left.
                        menus.get().openProfile(player);
                    }
                });
            } else {
                // Not claimable per the cached status: claim without re-opening the menu.
                rewards.claimAndTell(player, null);
            }
        });
    }

    /** Builds a profile row from an icon and a click callback. */
    private static LobbyMenuEntry entry(String id, int order,
                                        Function<Player, ItemStack> icon, Consumer<ClickContext> click) {
        // Every icon() call runs the icon function again, so the row reflects the viewer's current
        // cache each time the menu is drawn.
        return new LobbyMenuEntry() {
            @Override public String id() { return id; }
            @Override public ItemStack icon(Player viewer) { return icon.apply(viewer); }
            @Override public void click(ClickContext context) { click.accept(context); }
            @Override public int order() { return order; }
        };
    }
}
