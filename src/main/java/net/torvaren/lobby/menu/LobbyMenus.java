/*
 * Assembles the lobby's chest menus from live network data and opens them through MenuService.
 * open maps a menu name to a builder after checking that menu's setting. The navigator lists
 * non-empty server groups, then servers outside those groups, then extension buttons, while the
 * profile menu places stat and action cards from the configured ProfileLayout. Every open rebuilds
 * its menu from the directory, status, queue and profile services, so nothing carries over between
 * opens. Back buttons are passed as reopen callbacks, linking the profile, language switcher,
 * lobby selector and navigator, with the navigator only reachable while it is enabled.
 */
package net.torvaren.lobby.menu;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.queue.QueueTarget;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerGroup;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.network.GameStateNames;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.ProfileLayout;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.item.LobbyItems;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.network.LobbyTravel;
import net.torvaren.lobby.network.QueueBoard;
import net.torvaren.lobby.util.CurrencyDisplay;
import net.torvaren.lobby.util.Languages;
import net.torvaren.lobby.util.XpProgressBar;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.status.NetworkStatusService;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds and opens the lobby menus: the server navigator, the lobby selector, the
 * profile menu, the language switcher and the social and nick menus.
 */
@Singleton
public final class LobbyMenus {

    /** Max icons per row in the navigator layout. */
    private static final int NAVIGATOR_PER_ROW = 7;

    /** Most content rows the navigator uses before it stops growing. */
    private static final int NAVIGATOR_MAX_ROWS = 4;

    /** Segments in the level XP bar. */
    private static final int LEVEL_BAR_SEGMENTS = 10;

    /**
     * All collaborators are injected once and the class keeps no per-player state, so each menu is
     * built fresh from current data every time it opens.
     */
    private final MenuService menuService;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final ServerDirectory directory;
    private final MiniMessage miniMessage;
    private final LobbyItems items;
    private final CoreConfig config;
    private final Branding branding;
    private final CurrencyDisplay currencies;
    private final NetworkStatusService status;
    private final LobbySettings settings;
    private final RankFormatProvider ranks;
    private final LobbyDirectory lobbies;
    private final LobbyTravel travel;
    private final MenuKit kit;
    private final LobbySelectorMenu selector;
    private final LanguageMenu languages;
    private final SocialMenus social;
    private final NickToolMenu nickTool;
    private final LobbyExtensions extensions;
    private final QueueBoard queues;

    @Inject
    public LobbyMenus(MenuService menuService, LocaleService locale, ProfileService profiles, ServerDirectory directory,
                MiniMessage miniMessage, LobbyItems items, CoreConfig config, Branding branding,
                CurrencyDisplay currencies, NetworkStatusService status, LobbySettings settings,
                RankFormatProvider ranks, LobbyDirectory lobbies, LobbyTravel travel, MenuKit kit,
                LobbySelectorMenu selector, LanguageMenu languages, SocialMenus social,
                NickToolMenu nickTool, LobbyExtensions extensions, QueueBoard queues) {
        this.menuService = menuService;
        this.locale = locale;
        this.profiles = profiles;
        this.directory = directory;
        this.miniMessage = miniMessage;
        this.items = items;
        this.config = config;
        this.branding = branding;
        this.currencies = currencies;
        this.status = status;
        this.settings = settings;
        this.ranks = ranks;
        this.lobbies = lobbies;
        this.travel = travel;
        this.kit = kit;
        this.selector = selector;
        this.languages = languages;
        this.social = social;
        this.nickTool = nickTool;
        this.extensions = extensions;
        this.queues = queues;
    }

    /** Open the named menu for {@code player}. @return false when disabled or not a known menu */
    public boolean open(Player player, String menu) {
        // Each gated case returns false before opening anything when its setting is off; the
        // friends, party, clan and nick cases have no setting check here and always report true.
        switch (menu) {
            case "navigator" -> {
                if (!settings.enabled("navigator")) {
                    return false;
                }
                openNavigator(player);
            }
            case "profile" -> {
                if (!settings.enabled("profile-menu")) {
                    return false;
                }
                openProfile(player);
            }
            case "lobbies" -> {
                if (!settings.enabled("lobby-selector")) {
                    return false;
                }
                openLobbies(player);
            }
            case "languages" -> {
                // With fewer than two languages there is nothing to switch to, so the switcher is
                // refused; the LANGUAGE profile entry is left out in the same case.
                if (languages.languages().size() < 2) {
                    return false;
                }
                // Back returns to the Profile menu.
                languages.open(player, this::openProfile);
            }
            case "friends" -> social.openFriends(player, 0);
            case "party" -> social.openParty(player);
            case "clan" -> social.openClan(player);
            case "nick" -> nickTool.open(player);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * The lobby switcher — the shared {@link LobbySelectorMenu}. {@code Back} is only
     * offered when the server navigator is itself enabled.
     */
    public void openLobbies(Player player) {
        selector.open(player, settings.enabled("navigator") ? this::openNavigator : null);
    }

    /** The Server Selector — category groups, then ungrouped servers, then extension buttons. */
    public void openNavigator(Player player) {
        // The locale is resolved once and passed down, so every label in this menu uses the same
        // language.
        Locale playerLocale = PlayerLocales.of(player, profiles);
        // Group field: category groups, then the ungrouped servers as entries of their own.
        List<MenuButton> entries = new ArrayList<>();
        Set<String> listedGroups = new HashSet<>();
        // Groups come first, and listedGroups keeps their servers from appearing again as separate
        // entries; any server whose group is not listed shows as its own entry.
        for (ServerGroup group : directory.groups()) {
            // A group with no servers has nothing to show — and nothing to connect to.
            if (directory.byGroup(group.name()).isEmpty()) {
                continue;
            }
            listedGroups.add(group.name());
            entries.add(groupButton(playerLocale, group));
        }
        for (NetworkServer server : directory.servers()) {
            if (!listedGroups.contains(server.group())) {
                entries.add(serverButton(playerLocale, server));
            }
        }
        entries.addAll(extensions.navigatorButtons(player));
        // At most 4 rows of 7; further entries are not shown.
        int count = Math.min(entries.size(), NAVIGATOR_MAX_ROWS * NAVIGATOR_PER_ROW);
        // Content rows plus a top and bottom border row.
        int contentRows = MenuLayout.rowsFor(count, NAVIGATOR_PER_ROW);
        // With 10 entries rowsFor gives 2 content rows, so the menu has 4 rows (36 slots); with no
        // entries it still gets 1 content row and 3 rows in all.
        Menu menu = new Menu(locale.render("lobby.navigator.title", playerLocale), contentRows + 2);
        kit.fill(menu);
        // These are the four corner slots, for a 4-row menu 0, 8, 27 and 35.
        kit.accent(menu, List.of(0, 8, menu.size() - 9, menu.size() - 1));
        // Content starts on row 1, below the top border, and at most 4 content rows end on row 4,
        // inside MenuLayout's 0–5 range. Entries past count are dropped in list order, so
        // extension buttons are the first to be cut.
        List<Integer> slots = MenuLayout.centeredSlots(1, count, NAVIGATOR_PER_ROW);
        for (int i = 0; i < count; i++) {
            menu.button(slots.get(i), entries.get(i));
        }
        menuService.open(player, menu);
    }

    /** The Profile menu — a player-head summary with back + close. */
    public void openProfile(Player player) {
        Locale playerLocale = PlayerLocales.of(player, profiles);
        // Only a cached profile is used; when none is loaded the player gets a message and no menu
        // opens.
        Optional<PlayerProfile> cached = profiles.getCached(player.getUniqueId());
        if (cached.isEmpty()) {
            player.sendMessage(locale.render("general.profile-not-loaded", playerLocale));
            return;
        }
        PlayerProfile profile = cached.get();
        ProfileLayout layout = settings.profile();
        Menu menu = new Menu(locale.render("lobby.profile.title", playerLocale), layout.rows());
        kit.fill(menu);

        // A negative slot in the layout disables that element; the back and close slots follow the
        // same rule.
        if (layout.headSlot() >= 0) {
            menu.button(layout.headSlot(), kit.decoration(items.profileMenuHead(player, playerLocale)));
        }
        // Automatic entries are split into a stats row and an action row; the rest go to their own slot.
        List<MenuButton> stats = new ArrayList<>();
        List<MenuButton> actions = new ArrayList<>();
        for (ProfileLayout.Entry entry : layout.allEntries()) {
            // Buttons are built before the placement mode is checked, so one kind can yield zero,
            // one or several cards, such as one per shown currency.
            List<MenuButton> buttons = entryButtons(player, playerLocale, profile, entry.kind());
            if (entry.automatic()) {
                (ProfileLayout.actionEntry(entry.kind()) ? actions : stats).addAll(buttons);
                continue;
            }
            // Fixed-slot entries fill consecutive slots from entry.slot(); cards that would run
            // past the last slot are dropped.
            for (int i = 0; i < buttons.size() && entry.slot() + i < menu.size(); i++) {
                menu.button(entry.slot() + i, buttons.get(i));
            }
        }

        // Extension buttons join the action row.
        actions.addAll(extensions.profileButtons(player));
        // When both rows coincide, everything is placed together on the entry row.
        if (layout.entryRow() == layout.actionRow()) {
            stats.addAll(actions);
            actions.clear();
        }
        // The automatic rows are placed after the fixed-slot entries, and back and close come
        // after them.
        placeRow(menu, layout.entryRow(), stats);
        placeRow(menu, layout.actionRow(), actions);
        // Accents are added only to menus of at least 4 rows: slots 3 and 5 on the top row and
        // size-5 on the bottom row, e.g. 31 in a 36-slot menu.
        if (layout.rows() >= 4) {
            kit.accent(menu, List.of(3, 5, menu.size() - 5));
        }

        // Back only leads somewhere when the navigator is enabled.
        if (layout.backSlot() >= 0 && settings.enabled("navigator")) {
            menu.button(layout.backSlot(), kit.back(playerLocale, this::openNavigator));
        }
        if (layout.closeSlot() >= 0) {
            menu.button(layout.closeSlot(), kit.close(playerLocale));
        }
        menuService.open(player, menu);
    }

    /**
     * Place up to one row of buttons on a profile row, centred.
     */
    private static void placeRow(Menu menu, int row, List<MenuButton> buttons) {
        // centeredRowSlots rejects counts below 1 or above 9, so the list is capped at one row's
        // width and an empty list returns before the call; surplus buttons are not shown. A row
        // outside 0–5 still makes it throw.
        int count = Math.min(buttons.size(), 9);
        if (count == 0) {
            return;
        }
        List<Integer> slots = MenuLayout.centeredRowSlots(row, count);
        for (int i = 0; i < count; i++) {
            menu.button(slots.get(i), buttons.get(i));
        }
    }

    /** The card(s) one profile entry renders — a currency gives one per shown currency. */
    private List<MenuButton> entryButtons(Player player, Locale playerLocale, PlayerProfile profile,
            ProfileLayout.Entry.Kind kind) {
        return switch (kind) {
            // Each shown currency becomes a display-only card, and an empty list gives none; LEVEL
            // appears only when the levels system is on, LANGUAGE only with two or more languages,
            // and the social kinds are built by SocialMenus.
            case CURRENCIES -> currencies.shown().stream()
                    .map(currency -> kit.decoration(currencyIcon(playerLocale, profile, currency)))
                    .toList();
            case LEVEL -> config.systemEnabled("levels")
                    ? List.of(kit.decoration(levelIcon(playerLocale, profile))) : List.of();
            case RANK -> List.of(kit.decoration(rankIcon(player, playerLocale)));
            case LANGUAGE -> languages.languages().size() < 2 ? List.of()
                    : List.of(languageButton(player, playerLocale));
            case FRIENDS, PARTY, CLAN -> social.profileEntry(player, playerLocale, kind);
        };
    }

    private MenuButton serverButton(Locale playerLocale, NetworkServer server) {
        // The entry for the server this lobby runs on is matched by name against the configured
        // server id, ignoring case.
        boolean here = server.name().equalsIgnoreCase(config.serverId());
        // The current server's entry opens the lobby selector only when it is in the lobby group,
        // the selector is enabled and lobbies.hasChoice() holds; otherwise clicking it only shows
        // an action-bar note.
        boolean selectorHere = here && server.inGroup("lobby")
                && settings.enabled("lobby-selector") && lobbies.hasChoice();
        // The current server's name is capitalized into the here-name text, e.g. lobby1 becomes
        // Lobby1; other servers use their configured display name.
        Component name = here
                ? locale.render("lobby.navigator.here-name", playerLocale,
                        Placeholder.unparsed("server", capitalize(server.name())))
                : locale.format(server.displayName());

        List<Component> lore = new ArrayList<>();
        lore.add(description(server, playerLocale));
        // The status line appears only when a status exists and reports the server online.
        status.status(server.name()).filter(ServerStatus::online).ifPresent(entry ->
                lore.add(locale.render("lobby.navigator.server-status", playerLocale,
                        Placeholder.component("state", GameStateNames.render(locale, entry, playerLocale)),
                        Placeholder.unparsed("players", String.valueOf(entry.players())),
                        Placeholder.unparsed("max", String.valueOf(entry.maxPlayers())))));
        queueLine(playerLocale, QueueTarget.server(server.name())).ifPresent(lore::add);
        lore.add(Component.empty());
        // The click hint follows the same three cases as the handlers below: selector, already
        // here, or connect.
        lore.add(selectorHere ? locale.render("lobby.navigator.lobby-click", playerLocale)
                : here ? locale.render("lobby.navigator.here", playerLocale)
                : locale.render("lobby.navigator.connect", playerLocale));

        // Every server except the current one glows.
        ItemStack icon = ItemBuilder.of(iconFor(server)).name(name).lore(lore).glow(!here).build();
        if (selectorHere) {
            return new MenuButton(icon, context -> openLobbies(context.player()));
        }
        if (here) {
            return new MenuButton(icon, context -> context.player().sendActionBar(
                    locale.render("lobby.navigator.already-here", PlayerLocales.of(context.player(), profiles))));
        }
        return new MenuButton(icon, context -> {
            kit.closeLater(context.player());
            travel.connect(context.player(), server);
        });
    }

    /**
     * A category as a Server Selector entry. {@code Lobby} leads to the lobby switcher;
     * everything else connects straight into the group.
     */
    private MenuButton groupButton(Locale playerLocale, ServerGroup group) {
        List<NetworkServer> servers = directory.byGroup(group.name());
        // The lobby group is treated as a selector entry only while the selector is enabled; with
        // it off, the lobby group connects through playGroup like any other group.
        boolean lobbyGroup = "lobby".equalsIgnoreCase(group.name()) && settings.enabled("lobby-selector");
        int online = 0;
        int joinable = 0;
        // Players are summed over online servers only, and joinable counts servers whose status
        // reports joinable; a server with no status adds nothing. Two online servers with 5 and 7
        // players, one of them joinable, give online 12 and joinable 1.
        for (NetworkServer server : servers) {
            Optional<ServerStatus> entry = status.status(server.name());
            online += entry.filter(ServerStatus::online).map(ServerStatus::players).orElse(0);
            joinable += entry.filter(ServerStatus::joinable).isPresent() ? 1 : 0;
        }

        List<Component> lore = new ArrayList<>();
        // A description that is a lang key is rendered through the locale; free-form
        // MiniMessage is not a key and is formatted as-is.
        group.property("description").map(text -> locale.raw(text, playerLocale).equals(text)
                ? locale.format(text) : locale.render(text, playerLocale)).ifPresent(lore::add);
        lore.add(locale.render("lobby.navigator.group-lore", playerLocale,
                Placeholder.unparsed("online", String.valueOf(online)),
                Placeholder.unparsed("joinable", String.valueOf(joinable))));
        // The lobby group shows no queue line.
        if (!lobbyGroup) {
            queueLine(playerLocale, QueueTarget.group(group.name())).ifPresent(lore::add);
        }
        lore.add(Component.empty());
        // The hint is chosen in priority order: lobby selector, then join when any server is
        // joinable, then queue only if queue display is on and queues.available() holds, else the
        // no-server hint.
        lore.add(locale.render(
                lobbyGroup ? "lobby.navigator.lobby-click"
                        : joinable > 0 ? "lobby.navigator.group-click"
                        : queueShown() && queues.available() ? "lobby.navigator.group-queue-click"
                        : "lobby.navigator.group-none",
                playerLocale));

        // A configured icon is used only if it names a known material that is an item; otherwise
        // prismarine for the lobby entry and an ender pearl for the rest.
        Material material = group.property("icon").map(Material::matchMaterial)
                .filter(Material::isItem)
                .orElse(lobbyGroup ? Material.PRISMARINE : Material.ENDER_PEARL);
        // The group glows when it opens the selector or has at least one joinable server.
        ItemStack icon = ItemBuilder.of(material).name(locale.format(group.displayName())).lore(lore)
                .glow(lobbyGroup || joinable > 0)
                .build();
        if (lobbyGroup) {
            return new MenuButton(icon, context -> openLobbies(context.player()));
        }
        return new MenuButton(icon, context -> {
            kit.closeLater(context.player());
            travel.playGroup(context.player(), group.name());
        });
    }

    /**
     * The "N waiting" lore line — only when someone is actually queued.
     */
    private Optional<Component> queueLine(Locale playerLocale, QueueTarget target) {
        // No queue line at all when queue display is off.
        if (!queueShown()) {
            return Optional.empty();
        }
        // The count is read from QueueBoard while the menu is built, so the line shows the queue
        // as it was at open time.
        int waiting = queues.waiting(target);
        if (waiting <= 0) {
            return Optional.empty();
        }
        return Optional.of(locale.render("lobby.navigator.queue", playerLocale,
                Placeholder.unparsed("waiting", String.valueOf(waiting))));
    }

    /** Show queue information at all? Controlled by the {@code navigator-queue} setting. */
    private boolean queueShown() {
        return settings.enabled("navigator-queue");
    }

    /** The server's configured icon material, else a default by group. */
    private static Material iconFor(NetworkServer server) {
        // Same rule as for groups: a configured item material wins, else a default picked by the
        // group name, which the switch matches case-sensitively.
        return server.property("icon").map(Material::matchMaterial).filter(Material::isItem)
                .orElseGet(() -> switch (server.group()) {
                    case "lobby" -> Material.PRISMARINE;
                    case "build" -> Material.GRASS_BLOCK;
                    default -> Material.ENDER_PEARL;
                });
    }

    /**
     * The hover line under a server entry. A configured description that is a lang key is
     * looked up in this player's language; free-form MiniMessage is not a key and is kept as-is.
     */
    private Component description(NetworkServer server, Locale playerLocale) {
        Optional<String> configured = server.property("description");
        if (configured.isPresent()) {
            String text = configured.get();
            return locale.raw(text, playerLocale).equals(text)
                    ? locale.format(text) : locale.render(text, playerLocale);
        }
        // A group without its own description line falls back to the generic game description.
        String key = "lobby.navigator.description." + server.group();
        // For group build the key is lobby.navigator.description.build; when raw returns the key
        // itself there is no translation and the generic game line is used.
        return locale.raw(key, playerLocale).equals(key)
                ? locale.render("lobby.navigator.description.game", playerLocale) : locale.render(key, playerLocale);
    }

    private ItemStack currencyIcon(Locale playerLocale, PlayerProfile profile, Currency currency) {
        long amount = profile.balance(currency);
        // Coins and gems have their own materials; any other currency shows as a sunflower.
        Material material = currency.equals(Currency.COINS) ? Material.GOLD_INGOT
                : currency.equals(Currency.GEMS) ? Material.EMERALD : Material.SUNFLOWER;
        // Name and lore text come from CurrencyDisplay under the lobby.profile prefix, with name
        // or lore as the last argument.
        return ItemBuilder.of(material)
                .name(currencies.render("lobby.profile", currency, amount, playerLocale, "name"))
                .lore(currencies.render("lobby.profile", currency, amount, playerLocale, "lore"))
                .build();
    }

    private ItemStack levelIcon(Locale playerLocale, PlayerProfile profile) {
        // XpProgressBar yields MiniMessage text with 10 segments in the brand's primary colour,
        // deserialized here so it can be inserted as a component placeholder beside the raw xp and
        // next-level threshold.
        Component bar = miniMessage.deserialize(XpProgressBar.render(
                profile.getXp(), profile.xpForNextLevel(), LEVEL_BAR_SEGMENTS, branding.primaryColor()));
        return ItemBuilder.of(Material.EXPERIENCE_BOTTLE)
                .name(locale.render("lobby.profile.level.name", playerLocale,
                        Placeholder.unparsed("level", String.valueOf(profile.getLevel()))))
                .lore(locale.render("lobby.profile.level.lore", playerLocale,
                        Placeholder.component("bar", bar),
                        Placeholder.unparsed("xp", String.valueOf(profile.getXp())),
                        Placeholder.unparsed("max", String.valueOf(profile.xpForNextLevel()))))
                .build();
    }

    /**
     * The profile's rank section — the player's own rank label.
     */
    private ItemStack rankIcon(Player player, Locale playerLocale) {
        // The lore render also receives the player's UUID, and the rank label from
        // RankFormatProvider is inserted as a component.
        return ItemBuilder.of(Material.NAME_TAG)
                .name(locale.render("lobby.profile.rank.name", playerLocale))
                .lore(locale.render("lobby.profile.rank.lore", playerLocale, player.getUniqueId(),
                        Placeholder.component("rank", ranks.ownLabel(player))))
                .build();
    }

    /**
     * The Profile menu's language row. Two click models: the default sends the player
     * to the language switcher, while the toggle setting swaps straight to the other
     * language — which is why the lore describes whichever will happen.
     */
    private MenuButton languageButton(Player player, Locale playerLocale) {
        List<String> available = languages.languages();
        String current = languages.current(player);
        boolean toggle = settings.profile().languageClick() == ProfileLayout.LanguageClick.TOGGLE;
        // A toggle target is looked up only in toggle mode; if Languages.toggleTarget finds none,
        // the button falls back to opening the switcher.
        Optional<String> target = toggle ? Languages.toggleTarget(available, current) : Optional.empty();
        // Hint and click action both come from target, so the lore always describes what the click
        // will do.
        Component hint = target
                .map(next -> locale.render("lobby.profile.language.hint-toggle", playerLocale,
                        Placeholder.unparsed("language", languages.name(next))))
                .orElseGet(() -> locale.render("lobby.profile.language.hint-menu", playerLocale));
        ItemStack icon = languages.iconBuilder(current)
                .name(locale.render("lobby.profile.language.name", playerLocale))
                .lore(List.of(locale.render("lobby.profile.language.current", playerLocale,
                                Placeholder.unparsed("language", languages.name(current))),
                        hint))
                .build();
        // Back from the switcher returns here — its handler is the profile reopen.
        return target.<MenuButton> map(next ->
                new MenuButton(icon, context -> languages.switchTo(context.player(), next, this::openProfile)))
                .orElseGet(() -> new MenuButton(icon, context -> languages.open(context.player(), this::openProfile)));
    }

    private static String capitalize(String name) {
        // An empty name is returned unchanged because charAt(0) would throw; only the first
        // character is upper-cased.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

}
