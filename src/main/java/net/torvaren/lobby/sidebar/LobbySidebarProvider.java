/*
 * Builds the lobby scoreboard sidebar for one player: title() picks an animation frame from the
 * clock, and lines() assembles the body. lines() resolves the player's locale and cached profile
 * once, then appends localized lines in a fixed order, each section after a blank line: rank,
 * shown currencies, level with XP meter, online count and footer. A player with no cached profile
 * still gets every line, with zero balances, level 0, zero XP and the base requirement. Branding
 * colours, the title and the levels flag are captured once in the constructor, so later config
 * changes do not reach this instance.
 */
package net.torvaren.lobby.sidebar;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.api.SidebarProvider;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.core.scoreboard.AnimatedTitle;
import net.torvaren.core.vanish.VanishService;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.util.CurrencyDisplay;
import net.torvaren.lobby.util.XpProgressBar;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;

/**
 * The lobby's sidebar: the animated brand title above the viewer's rank,
 * every shown currency, the level with a progress meter (when levels are
 * enabled) and the visible online count, read from the cached
 * {@link PlayerProfile}.
 */
@Singleton
public final class LobbySidebarProvider implements SidebarProvider {
    /** How long each title frame is shown. */
    private static final long TITLE_FRAME_MILLIS = 500L;

    /** Segments of the XP progress meter. */
    private static final int BAR_SEGMENTS = 8;

    /** The fallback XP requirement for the meter when no profile is cached. */
    private static final long BASE_XP_REQUIREMENT = 500L;

    private final LobbyPlugin plugin;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final RankFormatProvider ranks;
    private final MiniMessage miniMessage;
    private final AnimatedTitle title;
    private final String barColor;
    private final CurrencyDisplay currencies;
    /**
     * Read once from config at construction; toggling the levels system later does not add or
     * remove the level lines here.
     */
    private final boolean levels;
    private final VanishService vanish;

    @Inject
    public LobbySidebarProvider(LobbyPlugin plugin, LocaleService locale,
                                ProfileService profiles, RankFormatProvider ranks,
                                MiniMessage miniMessage, Branding branding,
                                CurrencyDisplay currencies, CoreConfig config,
                                VanishService vanish) {
        this.plugin = plugin;
        this.locale = locale;
        this.profiles = profiles;
        this.ranks = ranks;
        this.miniMessage = miniMessage;
        // The brand title is built once and shared by every viewer, so all sidebars show the same
        // frame at the same moment.
        this.title = AnimatedTitle.brand(miniMessage, branding);
        this.barColor = branding.primaryColor();
        this.currencies = currencies;
        this.levels = config.systemEnabled("levels");
        this.vanish = vanish;
    }

    @Override
    public Component title(Player player) {
        // Integer division turns wall time into a frame counter that advances every 500 ms, e.g.
        // 1,000,000,750 ms gives frame 2,000,001. The modulo keeps the value within int range
        // before the cast, so it never goes negative.
        return title.frame((int) ((System.currentTimeMillis() / TITLE_FRAME_MILLIS)
                % Integer.MAX_VALUE));
    }

    @Override
    public List<Component> lines(Player player) {
        Locale playerLocale = PlayerLocales.of(player, profiles);
        // Only the cache is consulted; nothing is loaded here, and every profile-derived value
        // below has a fallback for the empty case.
        Optional<PlayerProfile> profile = profiles.getCached(player.getUniqueId());

        List<Component> out = new ArrayList<>();
        out.add(Component.empty());
        out.add(this.locale.render("lobby.sidebar.rank-label", playerLocale, player.getUniqueId()));
        out.add(this.locale.render("lobby.sidebar.rank", playerLocale, player.getUniqueId(),
                Placeholder.component("rank", ranks.ownLabel(player))));

        List<Currency> shown = currencies.shown();
        // The separator is added only when some currency is shown, so a disabled economy does not
        // leave two blank lines in a row.
        if (!shown.isEmpty()) {
            out.add(Component.empty());
            for (Currency currency : shown) {
                // An uncached profile shows a balance of 0 rather than hiding the currency line.
                long amount = profile.map(p -> p.balance(currency)).orElse(0L);
                out.add(currencies.render("lobby.sidebar", currency, amount, playerLocale));
            }
        }

        if (levels) {
            int level = profile.map(PlayerProfile::getLevel).orElse(0);
            long xp = profile.map(PlayerProfile::getXp).orElse(0L);
            // The fallback keeps the meter's requirement positive; with the fallback XP of 0 no
            // segment fills. With a profile at 250 of 500 XP, 250 * 8 / 500 fills 4 of the 8
            // segments.
            long required = profile.map(PlayerProfile::xpForNextLevel).orElse(BASE_XP_REQUIREMENT);
            // The bar segments use the brand's primary colour.
            Component bar = miniMessage.deserialize(
                    XpProgressBar.render(xp, required, BAR_SEGMENTS, barColor));
            out.add(Component.empty());
            // Level and XP values use unparsed placeholders, so their digits are inserted as
            // literal text and never parsed as MiniMessage tags.
            out.add(this.locale.render("lobby.sidebar.level", playerLocale, player.getUniqueId(),
                    Placeholder.unparsed("level", String.valueOf(level))));
            out.add(this.locale.render("lobby.sidebar.progress", playerLocale, player.getUniqueId(),
                    Placeholder.component("bar", bar),
                    Placeholder.unparsed("xp", String.valueOf(xp)),
                    Placeholder.unparsed("max", String.valueOf(required))));
        }

        out.add(Component.empty());
        out.add(this.locale.render("lobby.sidebar.online", playerLocale, player.getUniqueId(),
                Placeholder.unparsed("online", String.valueOf(vanish.visibleCount(null)))));
        out.add(Component.empty());
        out.add(this.locale.render("lobby.sidebar.footer", playerLocale, player.getUniqueId()));
        return out;
    }
}
