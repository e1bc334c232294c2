/*
 * Builds and opens the lobby selector inventory. Each lobby target from the directory becomes a
 * button, and the buttons from extensions follow. The combined list is laid out centred in content
 * rows, with one row above them and a control row below. Each lobby button gets a status line that
 * depends on whether the player is already there, lacks permission, or the server cannot be
 * joined. Clicking a button hands the target to the travel service, and the menu is closed a tick
 * later only when the player is expected to leave.
 */
package net.torvaren.lobby.menu;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.config.WorldLobby;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.network.LobbyTarget;
import net.torvaren.lobby.network.LobbyTravel;
import net.torvaren.lobby.util.ConfigText;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The lobby selector: one clickable item per lobby, its lore carrying
 * the player count — server lobbies report their live status, world
 * lobbies their soft capacity. Clicking travels via {@link LobbyTravel}.
 */
@Singleton
public final class LobbySelectorMenu {

    /**
     * Entries per row in the normal layout; four rows of five hold 20 entries.
     */
    private static final int PER_ROW = 5;
    /**
     * Entries per row once the normal layout overflows; four rows of seven cap the menu at 28
     * entries.
     */
    private static final int WIDE_PER_ROW = 7;
    private static final int MAX_CONTENT_ROWS = 4;

    private final MenuService menuService;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final LobbyDirectory lobbies;
    private final LobbyTravel travel;
    private final MenuKit kit;

    private final LobbyExtensions extensions;

    @Inject
    public LobbySelectorMenu(MenuService menuService, LocaleService locale, ProfileService profiles,
                             LobbyDirectory lobbies, LobbyTravel travel, MenuKit kit,
                             LobbyExtensions extensions) {
        this.extensions = extensions;
        this.menuService = menuService;
        this.locale = locale;
        this.profiles = profiles;
        this.lobbies = lobbies;
        this.travel = travel;
        this.kit = kit;
    }

    /**
     * Lobby buttons are added before extension buttons, so when more than 28 entries exist the
     * extension buttons are the ones left out. A null back consumer leaves the bottom-left slot
     * without a back button.
     */
    public void open(Player player, Consumer<Player> back) {
        Locale l = PlayerLocales.of(player, profiles);
        // lobby targets first, then the buttons added by extensions
        List<MenuButton> content = new ArrayList<>();
        for (LobbyTarget target : lobbies.selectorTargets()) {
            content.add(button(player, l, target));
        }
        content.addAll(extensions.selectorButtons(player));
        // more entries than the normal layout holds switch to the wide one
        int perRow = content.size() > MAX_CONTENT_ROWS * PER_ROW ? WIDE_PER_ROW : PER_ROW;
        // Example: 21 entries exceed 20, so perRow becomes 7 and all 21 are shown; 30 entries also
        // get 7 per row, but only the first 28 are placed.
        int shown = Math.min(content.size(), perRow * MAX_CONTENT_ROWS);
        int contentRows = MenuLayout.rowsFor(shown, perRow);
        // The two extra rows are row 0 above the content and the control row below it; content
        // starts at row 1, the row passed to centeredSlots.
        Menu menu = new Menu(locale.render("lobby.selector.title", l), contentRows + 2);
        kit.fill(menu);
        if (shown == 0) {
            // Slot 13 is the middle column of row 1 (9 + 4).
            menu.button(13, kit.decoration(ItemBuilder.of(Material.BARRIER)
                    .name(locale.render("lobby.selector.empty", l)).build()));
        } else {
            List<Integer> slots = MenuLayout.centeredSlots(1, shown, perRow);
            for (int index = 0; index < shown; index++) {
                menu.button(slots.get(index), content.get(index));
            }
        }
        // controls in the row below the content
        int nav = (contentRows + 1) * 9;
        if (back != null) {
            menu.button(nav, kit.back(l, back));
        }
        menu.button(nav + 8, kit.close(l));
        menuService.open(player, menu);
    }

    /**
     * live starts true, so world targets and server targets with no known status count as
     * joinable; a server target with no status also gets no player-count line. The premium flag
     * picks the fallback material handed to ConfigText.material.
     */
    private MenuButton button(Player player, Locale l, LobbyTarget target) {
        boolean here = lobbies.isCurrent(player, target);
        boolean allowed = lobbies.permitted(player, target);
        List<Component> lore = new ArrayList<>();
        boolean live = true;
        Material fallback = target.premium() ? Material.GOLD_BLOCK : Material.PRISMARINE;
        String icon = "";
        switch (target) {
            case LobbyTarget.WorldTarget world -> {
                WorldLobby wl = world.lobby();
                icon = wl.icon();
                lore.add(players(l, lobbies.visiblePlayers(wl, player), wl.softMaxPlayers()));
            }
            case LobbyTarget.ServerTarget server -> {
                icon = server.server().property("icon").orElse("");
                Optional<ServerStatus> status = lobbies.status(server.server());
                if (status.isPresent()) {
                    ServerStatus s = status.get();
                    // Already being on the server keeps it live even when it reports that it
                    // cannot be joined.
                    live = s.joinable() || here;
                    lore.add(s.online()
                            ? players(l, s.players(), s.maxPlayers())
                            : locale.render("lobby.selector.offline", l));
                }
            }
        }
        if (target.premium()) {
            lore.add(locale.render("lobby.selector.premium", l));
        }
        lore.add(Component.empty());
        // The first matching case wins: here, then locked, then unavailable, then click; a player
        // already in a lobby they lack permission for still sees here.
        lore.add(locale.render(here ? "lobby.selector.here"
                : !allowed ? "lobby.selector.locked"
                : !live ? "lobby.selector.unavailable"
                : "lobby.selector.click", l));
        ItemStack item = ItemBuilder.of(ConfigText.material(icon, fallback))
                .name(travel.name(target)).lore(lore).glow(here).build();
        // This is fixed when the item is built, so a click uses the state from when the menu
        // opened. Travel is requested on every click, but the menu is closed only for a move that
        // should take the player away.
        boolean connecting = !here && allowed && live;
        return new MenuButton(item, context -> {
            if (connecting) {
                // the player leaves this lobby, so close the menu
                kit.closeLater(context.player());
            }
            travel.travel(context.player(), target);
        });
    }

    /**
     * With a positive max the line shows both numbers, for example 12 players of 50; a max of zero
     * or less shows only the count.
     */
    private Component players(Locale l, int online, int max) {
        return max > 0
                ? locale.render("lobby.selector.players-max", l,
                        Placeholder.unparsed("players", String.valueOf(online)),
                        Placeholder.unparsed("max", String.valueOf(max)))
                : locale.render("lobby.selector.players", l,
                        Placeholder.unparsed("players", String.valueOf(online)));
    }
}
