/*
 * Builds the inventory menus for friends, friend requests, party, clan and social settings, each
 * drawn from a SocialView snapshot that SocialClient returns. Every screen opens the same way: an
 * open method asks the client for a named view and page, call waits on that future, and a render
 * method fills a Menu and opens it through MenuService. Clicks go through act, which sends a named
 * action with an optional target uuid and names the view and page to send back, then plays a sound
 * and re-renders from that returned view. Submenus and confirmation screens reuse the snapshot
 * they were opened from, while back buttons either fetch again or return to the profile hub
 * through LobbyMenus.
 */
package net.torvaren.lobby.menu;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.social.ClanAccess;
import net.torvaren.api.social.ClanRole;
import net.torvaren.api.social.PartyRole;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.social.BackendClanService;
import net.torvaren.core.social.SocialClient;
import net.torvaren.core.social.SocialView;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.ProfileLayout;
import net.torvaren.shared.text.TimeAgo;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The social menus used by the profile hub: friends, the party and clan screens, and the
 * friends settings. A failed request shows a quiet "unavailable" message instead of a menu.
 */
@Singleton
public final class SocialMenus {

    // Small screens.
    private static final int SMALL_ROWS = 3;
    /**
     * Slot positions on the three-row screens, counted from zero along nine-slot rows: 4 is the
     * middle of the top row, 11, 13 and 15 spread across the middle row, and 18 and 26 are the
     * first and last slots of the bottom row.
     */
    private static final int SMALL_INFO = 4;
    private static final int SMALL_LEFT = 11;
    private static final int SMALL_MIDDLE = 13;
    private static final int SMALL_RIGHT = 15;
    private static final int SMALL_BACK = 18;
    private static final int SMALL_CLOSE = 26;
    // Party screen.
    private static final int PARTY_INVITE = 47;
    /**
     * Bottom-row slots of the six-row party screen. Slot 52 holds the shared social settings
     * button; the party's own settings entry is placed separately at slot 49 in renderParty.
     */
    private static final int PARTY_WARP = 48;
    private static final int PARTY_LEAVE = 50;
    private static final int PARTY_DISBAND = 51;
    private static final int PARTY_SETTINGS = 52;
    // Clan screen.
    private static final int CLAN_SETTINGS = 47;
    /**
     * The clan screen uses the same bottom row; its settings slot opens the clan access screen,
     * while the shared social settings button is placed at 52 by literal.
     */
    private static final int CLAN_LEAVE = 50;
    private static final int CLAN_DISBAND = 51;

    // Caps on the request lists shown.
    private static final int MAX_INCOMING = 21;
    /**
     * Upper bounds applied with Math.min before slicing the incoming and outgoing request lists,
     * so a long list shows only its first entries while the title still reports the full incoming
     * total.
     */
    private static final int MAX_OUTGOING = 7;

    /**
     * Confirmation sound played on the clicking player after an action or setting change succeeds,
     * at half volume and a raised pitch; failures never reach the code that plays it.
     */
    private static final Sound SUCCESS = Sound.sound(Key.key("block.note_block.pling"),
            Sound.Source.MASTER, 0.5f, 1.6f);

    private final LobbyPlugin plugin;
    private final MenuService menus;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final MenuKit kit;
    private final SocialClient client;
    private final ServerDirectory directory;
    /**
     * Resolved with get() only when a back button is clicked, so building this singleton never
     * needs a LobbyMenus instance up front.
     */
    private final Provider<LobbyMenus> lobbyMenus;
    /**
     * Local clan lookups, used for the profile hub's clan line and to format the clan tag wherever
     * a badge is shown.
     */
    private final BackendClanService clanService;

    /**
     * All collaborators arrive through Guice and are kept in final fields for the singleton's
     * lifetime.
     */
    @Inject
    public SocialMenus(LobbyPlugin plugin, MenuService menus, LocaleService locale,
                       ProfileService profiles, MenuKit kit, SocialClient client,
                       ServerDirectory directory, Provider<LobbyMenus> lobbyMenus,
                       BackendClanService clanService) {
        this.plugin = plugin;
        this.menus = menus;
        this.locale = locale;
        this.profiles = profiles;
        this.kit = kit;
        this.client = client;
        this.directory = directory;
        this.lobbyMenus = lobbyMenus;
        this.clanService = clanService;
    }

    // ------------------------------------------------------------------ profile entries

    /**
     * The buttons a layout entry renders on the profile hub, driven by the feature flags.
     * Until the client is known, no entry is shown and the first contact is fired here.
     */
    public List<MenuButton> profileEntry(Player player, Locale target, ProfileLayout.Entry.Kind kind) {
        // An unknown client yields an empty list at once. hello runs without being awaited and any
        // failure is swallowed, so the hub never waits on it; entries can only appear on a render
        // after known() turns true.
        if (!client.known(player)) {
            // Fire the first contact in the background and show nothing yet.
            client.hello(player).exceptionally(error -> null);
            return List.of();
        }
        // Each kind yields at most one button, and only while its feature flag is on. A kind whose
        // flag is off, or any other kind, falls through to the empty list at the end.
        SocialView.Features features = client.features(player);
        if (kind == ProfileLayout.Entry.Kind.FRIENDS && features.friends()) {
            return List.of(new MenuButton(ItemBuilder.of(Material.TOTEM_OF_UNDYING)
                    .name(locale.render("lobby.profile.friends.name", target))
                    .lore(locale.render("lobby.profile.friends.lore", target),
                            locale.render("lobby.profile.friends.click", target))
                    .build(), ctx -> openFriends(ctx.player(), 0)));
        }
        if (kind == ProfileLayout.Entry.Kind.PARTY && features.party()) {
            return List.of(new MenuButton(ItemBuilder.of(Material.CAKE)
                    .name(locale.render("lobby.profile.party.name", target))
                    .lore(locale.render("lobby.profile.party.lore", target),
                            locale.render("lobby.profile.party.click", target))
                    .build(), ctx -> openParty(ctx.player())));
        }
        // The clan line comes from the local clan service.
        if (kind == ProfileLayout.Entry.Kind.CLAN && features.clans()) {
            var lore = new ArrayList<Component>();
            // The first lore line depends on local clan membership: with a clan it shows tag, clan
            // name and the player's role, falling back to MEMBER when the clan has no role for
            // them; without a clan it shows the generic clan lore.
            lore.add(clanService.clanOf(player.getUniqueId())
                    .map(clan -> locale.render("lobby.profile.clan.member", target,
                            Placeholder.component("tag", clanService.formatTag(clan)),
                            Placeholder.unparsed("clan", clan.name()),
                            Placeholder.component("role", clanRole(target,
                                    clan.role(player.getUniqueId()).orElse(ClanRole.MEMBER)))))
                    .orElseGet(() -> locale.render("lobby.profile.clan.lore", target)));
            lore.add(locale.render("lobby.profile.clan.click", target));
            return List.of(new MenuButton(ItemBuilder.of(Material.WHITE_BANNER)
                    .name(locale.render("lobby.profile.clan.name", target))
                    .lore(lore)
                    .build(), ctx -> openClan(ctx.player())));
        }
        return List.of();
    }

    // ------------------------------------------------------------------ clan

    /** Opens the clan screen: membership, roster and pending invites. */
    public void openClan(Player player) {
        // Always fetches a fresh clan view at page 0; nothing is drawn unless the request succeeds
        // and the player is still online.
        call(player, client.view(player, "clan", 0), view -> renderClan(player, view));
    }

    private Component badge(SocialView.ClanBadge badge) {
        // Formats the badge's tag from its tag, name and colour through the clan service, so every
        // screen shows the same tag style.
        return clanService.formatTag(badge.tag(), badge.name(), badge.color());
    }

    /** A lore line naming the badge's clan, or empty when there is no badge. */
    private Optional<Component> clanLine(Locale target, String key, SocialView.ClanBadge badge) {
        // No badge means no line, so callers can pass the result to ifPresent and skip the row
        // entirely.
        if (badge == null) {
            return Optional.empty();
        }
        return Optional.of(locale.render(key, target,
                Placeholder.component("tag", badge(badge)),
                Placeholder.unparsed("clan", badge.name())));
    }

    private void renderClan(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.ClanView clan = view.clan();
        // A null clan section means the view carries no clan data; the player gets a chat message
        // and no menu opens.
        if (clan == null) {
            player.sendMessage(locale.render("clan.menu.disabled", target));
            return;
        }
        // The title names the clan only when the viewer is in a clan that has a badge; failing
        // either condition picks the generic title, matching the branch below.
        Menu menu = new Menu(clan.inClan() && clan.badge() != null
                ? locale.render("clan.menu.title", target, Placeholder.unparsed("clan", clan.badge().name()))
                : locale.render("clan.menu.title-none", target), SocialLayout.ROWS);
        kit.fill(menu);

        if (clan.inClan() && clan.badge() != null) {
            SocialView.ClanBadge badge = clan.badge();
            menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.WHITE_BANNER)
                    .name(locale.render("clan.menu.info.name", target,
                            Placeholder.component("tag", badge(badge)),
                            Placeholder.unparsed("clan", badge.name())))
                    .lore(locale.render("clan.menu.info.role", target,
                                    Placeholder.component("role", clanRole(target, clan.role()))),
                            locale.render("clan.menu.info.members", target,
                                    Placeholder.unparsed("count", String.valueOf(badge.size())),
                                    Placeholder.unparsed("max", String.valueOf(clan.max()))),
                            locale.render("clan.menu.info.access", target,
                                    Placeholder.component("value", locale.render(
                                            "clan.menu.access." + clan.access().id(), target))))
                    .glow(true)
                    .build()));
            // Members and pending invitees share one grid, capped at 28 entries. Positions below
            // the member count are members, the rest read invited at an offset: with 3 members and
            // 2 invitees, i = 0 to 2 are members and i = 3 and 4 read invited(0) and invited(1).
            List<Integer> slots = SocialLayout.contentSlots(
                    Math.min(SocialLayout.PER_PAGE, clan.members().size() + clan.invited().size()));
            for (int i = 0; i < slots.size(); i++) {
                if (i < clan.members().size()) {
                    menu.button(slots.get(i), clanMemberButton(
                            target, clan.members().get(i), clan, view));
                } else {
                    menu.button(slots.get(i), clanInvitedButton(
                            target, clan.invited().get(i - clan.members().size()), clan));
                }
            }
            // Each management button appears only when the view or the viewer's clan flags allow
            // it, so a plain member can see a screen with none of these three buttons.
            if (view.enabled("clans", "settings")) {
                menu.button(CLAN_SETTINGS, new MenuButton(ItemBuilder.of(Material.WRITABLE_BOOK)
                        .name(locale.render("clan.menu.settings.name", target))
                        .lore(locale.render("clan.menu.settings.lore", target))
                        .build(), ctx -> openClanSettings(ctx.player())));
            }
            if (clan.canLeave()) {
                // Leaving sends no target uuid; the clan view returned by the action is redrawn in
                // place.
                menu.button(CLAN_LEAVE, new MenuButton(ItemBuilder.of(Material.OAK_DOOR)
                        .name(locale.render("clan.menu.leave.name", target))
                        .lore(locale.render("clan.menu.leave.lore", target))
                        .build(), ctx -> act(ctx.player(), "clan-leave", null, "clan", 0,
                                next -> renderClan(ctx.player(), next))));
            }
            // Disbanding is not sent directly; it first opens a confirmation screen.
            if (clan.canDisband()) {
                menu.button(CLAN_DISBAND, new MenuButton(ItemBuilder.of(Material.TNT)
                        .name(locale.render("clan.menu.disband.name", target))
                        .lore(locale.render("clan.menu.disband.lore", target))
                        .build(), ctx -> confirmClanDisband(ctx.player())));
            }
        } else {
            // Outside a clan the info slot explains the state, and the create line is added only
            // when canCreate allows it.
            var lore = new ArrayList<Component>();
            lore.add(locale.render("clan.menu.none.lore", target));
            if (clan.canCreate()) {
                lore.add(locale.render("clan.menu.none.create", target));
            }
            menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.WHITE_BANNER)
                    .name(locale.render("clan.menu.none.name", target))
                    .lore(lore)
                    .build()));
            List<Integer> slots = SocialLayout.contentSlots(
                    Math.min(SocialLayout.PER_PAGE, clan.incoming().size()));
            for (int i = 0; i < slots.size(); i++) {
                // Each incoming invite becomes a banner. The click type is read when the click
                // happens, and the invite's id is sent as the target.
                SocialView.ClanBadge invite = clan.incoming().get(i);
                ItemStack icon = ItemBuilder.of(Material.WHITE_BANNER)
                        .name(locale.render("clan.menu.invite.name", target,
                                Placeholder.component("tag", badge(invite)),
                                Placeholder.unparsed("clan", invite.name())))
                        .lore(locale.render("clan.menu.invite.size", target,
                                        Placeholder.unparsed("count", String.valueOf(invite.size()))),
                                Component.empty(),
                                locale.render("clan.menu.invite.click", target))
                        .glow(true)
                        .build();
                menu.button(slots.get(i), new MenuButton(icon, ctx -> act(ctx.player(),
                        // Left click accepts the invite, right click denies it.
                        ctx.clickType().isRightClick() ? "clan-deny" : "clan-accept",
                        invite.id(), "clan", 0, next -> renderClan(ctx.player(), next))));
            }
            // The hint at slot 22 fills the otherwise empty grid when there are no invites.
            if (clan.incoming().isEmpty()) {
                menu.button(SocialLayout.EMPTY, kit.decoration(ItemBuilder.of(Material.PAPER)
                        .name(locale.render("clan.menu.none.hint", target))
                        .build()));
            }
        }

        // These bottom-row controls are added in every state: back to the profile hub, the shared
        // social settings screen when that feature is on, which returns here through openClan, and
        // close.
        menu.button(SocialLayout.BACK, kit.back(target, viewer -> lobbyMenus.get().openProfile(viewer)));
        if (view.features().settings()) {
            menu.button(52, settingsButton(target, this::openClan));
        }
        menu.button(SocialLayout.CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private MenuButton clanMemberButton(Locale target, SocialView.ClanMemberView member,
                                        SocialView.ClanView clan, SocialView view) {
        SocialView.Person person = member.person();
        // The self key wins over every role, so the viewer's own entry is labelled the same
        // whether or not they lead; other entries take their key from their clan role.
        String key = person.self() ? "clan.menu.member.self" : switch (member.role()) {
            case LEADER -> "clan.menu.member.leader";
            case CO_LEADER -> "clan.menu.member.co-leader";
            case MODERATOR -> "clan.menu.member.moderator";
            case MEMBER -> "clan.menu.member.name";
        };
        var lore = new ArrayList<Component>();
        lore.add(locale.render("clan.menu.member.role", target,
                Placeholder.component("role", clanRole(target, member.role()))));
        lore.add(person.online()
                ? locale.render("clan.menu.member.server", target,
                        Placeholder.component("server", serverName(person.server())))
                : locale.render("clan.menu.member.offline", target));
        // An entry is clickable only when it is someone else and at least one roster action is
        // allowed; otherwise the head is plain decoration and the click hint is left out. The same
        // clanActions list later fills the submenu, so the hint and the submenu agree.
        boolean hasActions = !person.self() && !clanActions(person, view.features()).isEmpty();
        if (hasActions) {
            lore.add(Component.empty());
            lore.add(locale.render("clan.menu.member.click", target));
        }
        // The head glows only for the clan leader, and carries a skin only when the person allows
        // it.
        ItemStack icon = head(person.uuid(), person.showSkin())
                .name(locale.render(key, target, Placeholder.unparsed("player", person.name())))
                .lore(lore)
                .glow(member.role() == ClanRole.LEADER)
                .build();
        if (!hasActions) {
            return kit.decoration(icon);
        }
        return new MenuButton(icon,
                ctx -> openClanMember(ctx.player(), member, view.features()));
    }

    /**
     * Invitees are shown as paper rather than heads, and the click hint appears only with the same
     * permission that makes them clickable.
     */
    private MenuButton clanInvitedButton(Locale target, SocialView.Person person,
                                         SocialView.ClanView clan) {
        var lore = new ArrayList<Component>();
        lore.add(locale.render("clan.menu.invited.lore", target));
        if (clan.canInvite()) {
            lore.add(Component.empty());
            lore.add(locale.render("clan.menu.invited.click", target));
        }
        ItemStack icon = ItemBuilder.of(Material.PAPER)
                .name(locale.render("clan.menu.invited.name", target,
                        Placeholder.unparsed("player", person.name())))
                .lore(lore)
                .build();
        // Without canInvite the invitee is only shown; with it, the click below revokes the
        // invite.
        if (!clan.canInvite()) {
            return kit.decoration(icon);
        }
        // A pending invite is revoked with the kick action.
        return new MenuButton(icon, ctx -> act(ctx.player(), "clan-kick", person.ref(),
                "clan", 0, next -> renderClan(ctx.player(), next)));
    }

    /** The roster actions this viewer may take on a member — shared by the roster and its submenu. */
    private List<SocialLayout.MemberAction> clanActions(SocialView.Person person,
                                                        SocialView.Features features) {
        // Promote, demote, transfer and kick come straight from the per-person permissions in the
        // view; befriend is worked out here and needs the friends feature, no existing friendship
        // and an unmasked person. SocialLayout.memberActions turns these five flags into the
        // action list.
        SocialView.Permissions allowed = person.permissions();
        return SocialLayout.memberActions(allowed.promote(), allowed.demote(), allowed.transfer(),
                features.friends() && !person.friend() && !person.masked(), allowed.kick());
    }

    private void openClanMember(Player player, SocialView.ClanMemberView member,
                                SocialView.Features features) {
        Locale target = locale(player);
        SocialView.Person person = member.person();
        Menu menu = new Menu(locale.render("clan.menu.member.title", target,
                Placeholder.unparsed("player", person.name())), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_INFO, kit.decoration(head(person.uuid(), person.showSkin())
                .name(locale.render("clan.menu.member.name", target, Placeholder.unparsed("player", person.name())))
                .lore(locale.render("clan.menu.member.role", target,
                        Placeholder.component("role", clanRole(target, member.role()))))
                .build()));
        // One button per allowed action is placed in row 1 by MenuLayout; the empty check means
        // the layout is never asked for zero slots.
        List<SocialLayout.MemberAction> actions = clanActions(person, features);
        List<Integer> slots = actions.isEmpty() ? List.of() : MenuLayout.centeredRowSlots(1, actions.size());
        for (int i = 0; i < actions.size(); i++) {
            menu.button(slots.get(i), clanAction(target, actions.get(i), member, features));
        }
        // Back fetches the whole clan screen again instead of reusing this snapshot, so changes
        // made elsewhere show up.
        menu.button(SMALL_BACK, kit.back(target, this::openClan));
        menu.button(SMALL_CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private MenuButton clanAction(Locale target, SocialLayout.MemberAction action,
                                  SocialView.ClanMemberView member, SocialView.Features features) {
        SocialView.Person person = member.person();
        // Every action but transfer acts at once through clanButton; transfer opens a confirmation
        // that keeps the member and features so that cancelling can rebuild this submenu.
        return switch (action) {
            case PROMOTE -> clanButton(target, Material.GOLDEN_HELMET, "clan.menu.promote", person, "clan-promote");
            case DEMOTE -> clanButton(target, Material.LEATHER_HELMET, "clan.menu.demote", person, "clan-demote");
            case KICK -> clanButton(target, Material.IRON_DOOR, "clan.menu.kick", person, "clan-kick");
            case BEFRIEND -> clanButton(target, Material.TOTEM_OF_UNDYING, "clan.menu.befriend", person,
                    "friend-request");
            case TRANSFER -> new MenuButton(ItemBuilder.of(Material.GOLDEN_APPLE)
                    .name(locale.render("clan.menu.transfer.name", target))
                    .lore(locale.render("clan.menu.transfer.lore", target,
                            Placeholder.unparsed("player", person.name())))
                    .build(), ctx -> confirmClanTransfer(ctx.player(), member, features));
        };
    }

    private MenuButton clanButton(Locale target, Material icon, String key, SocialView.Person person,
                                  String action) {
        // Keys are built by suffix: 'clan.menu.kick' renders 'clan.menu.kick.name' and
        // 'clan.menu.kick.lore', the latter with the player's name. The action targets the
        // person's ref and redraws the returned clan view.
        return new MenuButton(ItemBuilder.of(icon)
                .name(locale.render(key + ".name", target))
                .lore(locale.render(key + ".lore", target, Placeholder.unparsed("player", person.name())))
                .build(), ctx -> act(ctx.player(), action, person.ref(), "clan", 0,
                next -> renderClan(ctx.player(), next)));
    }

    private void confirmClanTransfer(Player player, SocialView.ClanMemberView member,
                                     SocialView.Features features) {
        Locale target = locale(player);
        SocialView.Person person = member.person();
        Menu menu = new Menu(locale.render("clan.menu.transfer.title", target), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_MIDDLE, kit.decoration(head(person.uuid(), person.showSkin())
                .name(locale.render("clan.menu.member.name", target, Placeholder.unparsed("player", person.name())))
                .build()));
        // Confirming sends clan-transfer with the member's ref and redraws the clan screen from
        // the returned view.
        menu.button(SMALL_LEFT, new MenuButton(ItemBuilder.of(Material.GOLD_BLOCK)
                .name(locale.render("clan.menu.transfer.yes", target, Placeholder.unparsed("player", person.name())))
                .build(), ctx -> act(ctx.player(), "clan-transfer", person.ref(), "clan", 0,
                next -> renderClan(ctx.player(), next))));
        // Cancelling returns to the member submenu from the same snapshot, with no new request.
        menu.button(SMALL_RIGHT, new MenuButton(ItemBuilder.of(Material.LIME_CONCRETE)
                .name(locale.render("clan.menu.transfer.no", target))
                .build(), ctx -> openClanMember(ctx.player(), member, features)));
        menus.open(player, menu);
    }

    private void confirmClanDisband(Player player) {
        Locale target = locale(player);
        Menu menu = new Menu(locale.render("clan.menu.disband.title", target), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_MIDDLE, kit.decoration(ItemBuilder.of(Material.TNT)
                .name(locale.render("clan.menu.disband.name", target))
                .build()));
        // Confirming sends clan-disband with no target and redraws whatever clan view comes back.
        menu.button(SMALL_LEFT, new MenuButton(ItemBuilder.of(Material.RED_CONCRETE)
                .name(locale.render("clan.menu.disband.yes", target))
                .build(), ctx -> act(ctx.player(), "clan-disband", null, "clan", 0,
                next -> renderClan(ctx.player(), next))));
        // Cancelling fetches the clan screen afresh through openClan.
        menu.button(SMALL_RIGHT, new MenuButton(ItemBuilder.of(Material.LIME_CONCRETE)
                .name(locale.render("clan.menu.disband.no", target))
                .build(), ctx -> openClan(ctx.player())));
        menus.open(player, menu);
    }

    private void openClanSettings(Player player) {
        // Uses the same clan view as the main screen; the settings live inside it.
        call(player, client.view(player, "clan", 0), view -> renderClanSettings(player, view));
    }

    private void renderClanSettings(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.ClanView clan = view.clan();
        // Viewers without clan data or not in a clan are sent back to the clan screen, which
        // fetches again and shows its own state.
        if (clan == null || !clan.inClan()) {
            // The settings only exist for members.
            openClan(player);
            return;
        }
        Menu menu = new Menu(locale.render("clan.menu.settings.title", target), SMALL_ROWS);
        kit.fill(menu);
        ClanAccess current = clan.access();
        var lore = new ArrayList<Component>();
        // Every access option is listed with the current one marked, reusing the friends setting
        // keys for the markers; the click line previews current.next(), the value a click will
        // request.
        for (ClanAccess option : ClanAccess.values()) {
            lore.add(locale.render(option == current
                            ? "friends.menu.setting.selected" : "friends.menu.setting.option", target,
                    Placeholder.component("value", locale.render(
                            "clan.menu.access." + option.id(), target))));
        }
        lore.add(Component.empty());
        lore.add(clan.canSettings()
                ? locale.render("friends.menu.setting.click", target,
                        Placeholder.component("value", locale.render(
                                "clan.menu.access." + current.next().id(), target)))
                : locale.render("clan.menu.settings.locked", target));
        // The door icon tells OPEN apart from every other access value.
        ItemStack icon = ItemBuilder.of(current == ClanAccess.OPEN ? Material.OAK_DOOR : Material.IRON_DOOR)
                .name(locale.render("clan.menu.setting.access", target))
                .lore(lore)
                .build();
        // Only viewers with canSettings get a clickable button. A click sends the next access id
        // and redraws this screen from the returned view, so repeated clicks step through the
        // options one at a time.
        if (clan.canSettings()) {
            menu.button(SMALL_MIDDLE, new MenuButton(icon, ctx -> call(ctx.player(),
                    client.clanSetting(ctx.player(), "access", current.next().id()), next -> {
                        ctx.player().playSound(SUCCESS, Sound.Emitter.self());
                        renderClanSettings(ctx.player(), next);
                    })));
        } else {
            menu.button(SMALL_MIDDLE, kit.decoration(icon));
        }
        menu.button(SMALL_BACK, kit.back(target, this::openClan));
        menu.button(SMALL_CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private Component clanRole(Locale target, ClanRole role) {
        // Role labels come from the key 'clan.role.' plus the role's id.
        return locale.render("clan.role." + role.id(), target);
    }

    // ------------------------------------------------------------------ navigation

    public void openFriends(Player player, int page) {
        // The page is zero-based and passed straight through to the client.
        call(player, client.view(player, "friends", page), view -> renderFriends(player, view));
    }

    public void openParty(Player player) {
        call(player, client.view(player, "party", 0), view -> renderParty(player, view));
    }

    public void openRequests(Player player) {
        call(player, client.view(player, "requests", 0), view -> renderRequests(player, view));
    }

    /**
     * The back consumer is kept for the whole settings screen and every redraw of it.
     */
    public void openSettings(Player player, Consumer<Player> back) {
        call(player, client.view(player, "settings", 0), view -> renderSettings(player, view, back));
    }

    public void openPartySettings(Player player) {
        call(player, client.view(player, "party", 0), view -> renderPartySettings(player, view));
    }

    public void openPartyInvite(Player player, int page) {
        call(player, client.view(player, "party-invite", page), view -> renderPartyInvite(player, view));
    }

    // ------------------------------------------------------------------ friends

    private void renderFriends(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.FriendPage page = view.friends();
        // A null friends section means the feature is off for this view; a chat message replaces
        // the menu.
        if (page == null) {
            player.sendMessage(locale.render("friends.menu.disabled", target));
            return;
        }
        // Online and total counts appear both in the title and in the info item below.
        Menu menu = new Menu(locale.render("friends.menu.title", target,
                Placeholder.unparsed("online", String.valueOf(page.online())),
                Placeholder.unparsed("total", String.valueOf(page.total()))), SocialLayout.ROWS);
        kit.fill(menu);
        // The view's page is zero-based, so page 0 is shown as 1 of pages.
        menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.TOTEM_OF_UNDYING)
                .name(locale.render("friends.menu.info.name", target))
                .lore(locale.render("friends.menu.info.lore", target,
                                Placeholder.unparsed("online", String.valueOf(page.online())),
                                Placeholder.unparsed("total", String.valueOf(page.total())),
                                Placeholder.unparsed("limit", String.valueOf(page.limit()))),
                        locale.render("friends.menu.info.page", target,
                                Placeholder.unparsed("page", String.valueOf(page.page() + 1)),
                                Placeholder.unparsed("pages", String.valueOf(page.pages()))))
                .build()));

        // now is read once so every friend's last-seen text on this page is measured from the same
        // instant.
        List<Integer> slots = SocialLayout.contentSlots(page.entries().size());
        // canInvite and jumpOn are taken from this view and carried into the friend submenu and
        // its confirmation, which do not fetch again.
        boolean canInvite = view.features().party() && page.canInvite();
        boolean jumpOn = view.enabled("friends", "jump");
        long now = System.currentTimeMillis();
        for (int i = 0; i < slots.size(); i++) {
            SocialView.Friend friend = page.entries().get(i);
            menu.button(slots.get(i), new MenuButton(friendIcon(target, friend, now),
                    ctx -> openFriend(ctx.player(), friend, page.page(), canInvite, jumpOn)));
        }
        if (page.entries().isEmpty()) {
            menu.button(SocialLayout.EMPTY, kit.decoration(ItemBuilder.of(Material.WRITABLE_BOOK)
                    .name(locale.render("friends.menu.empty.name", target))
                    .lore(locale.render("friends.menu.empty.lore", target))
                    .build()));
        }
        menu.button(SocialLayout.BACK,
                kit.back(target, viewer -> lobbyMenus.get().openProfile(viewer)));

        // The pending request count sets the stack size through SocialLayout.badge, and the book
        // glows only when at least one request is waiting.
        int requests = view.counts().requests();
        if (view.enabled("friends", "requests")) {
            menu.button(SocialLayout.REQUESTS, new MenuButton(ItemBuilder.of(Material.WRITABLE_BOOK)
                    .amount(SocialLayout.badge(requests))
                    .glow(requests > 0)
                    .name(locale.render("friends.menu.requests.name", target,
                            Placeholder.unparsed("count", String.valueOf(requests))))
                    .lore(locale.render("friends.menu.requests.lore", target))
                    .build(), ctx -> openRequests(ctx.player())));
        }
        // Previous and next buttons appear only when SocialLayout allows them for the current
        // zero-based page, and each reopens the friends view one page away.
        if (SocialLayout.hasPrevious(page.page())) {
            menu.button(SocialLayout.PREVIOUS, new MenuButton(ItemBuilder.of(Material.ARROW)
                    .name(locale.render("menu.previous", target))
                    .build(), ctx -> openFriends(ctx.player(), page.page() - 1)));
        }
        if (SocialLayout.hasNext(page.page(), page.pages())) {
            menu.button(SocialLayout.NEXT, new MenuButton(ItemBuilder.of(Material.ARROW)
                    .name(locale.render("menu.next", target))
                    .build(), ctx -> openFriends(ctx.player(), page.page() + 1)));
        }
        if (view.features().party()) {
            menu.button(SocialLayout.PARTY, new MenuButton(ItemBuilder.of(Material.CAKE)
                    .name(locale.render("lobby.profile.party.name", target))
                    .lore(locale.render("lobby.profile.party.lore", target))
                    .build(), ctx -> openParty(ctx.player())));
        }
        // The settings back action remembers this page, so returning from settings lands on the
        // same friends page.
        if (view.features().settings()) {
            menu.button(SocialLayout.SETTINGS,
                    settingsButton(target, viewer -> openFriends(viewer, page.page())));
        }
        menu.button(SocialLayout.CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    /**
     * Online friends show their current server, offline friends how long ago they were last seen;
     * the clan line is added only when the friend has a badge.
     */
    private ItemStack friendIcon(Locale target, SocialView.Friend friend, long now) {
        var lore = new ArrayList<Component>();
        if (friend.online()) {
            lore.add(locale.render("friends.menu.friend.server", target,
                    Placeholder.component("server", serverName(friend.server()))));
        } else {
            lore.add(locale.render("friends.menu.friend.last-seen", target,
                    Placeholder.component("time", time(target, TimeAgo.since(friend.lastSeen(), now)))));
        }
        clanLine(target, "friends.menu.friend.clan", friend.clan()).ifPresent(lore::add);
        lore.add(Component.empty());
        lore.add(locale.render("friends.menu.friend.click", target));
        // Friend heads always ask for the skin, unlike member heads, which follow the person's
        // showSkin flag.
        return head(friend.uuid(), true)
                .name(locale.render(friend.online() ? "friends.menu.friend.online"
                        : "friends.menu.friend.offline", target, Placeholder.unparsed("player", friend.name())))
                .lore(lore)
                .build();
    }

    private void openFriend(Player player, SocialView.Friend friend, int page, boolean canInvite,
                            boolean jumpOn) {
        Locale target = locale(player);
        Menu menu = new Menu(locale.render("friends.menu.friend.title", target,
                Placeholder.unparsed("player", friend.name())), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_INFO, kit.decoration(friendIcon(target, friend, System.currentTimeMillis())));
        // The jump button needs the friend online and jump allowed for them. A click schedules the
        // menu to close and sends friend-jump with view none; the result is never drawn and any
        // failure is dropped, so this path plays no sound and shows no message.
        if (friend.online() && friend.jump()) {
            menu.button(SMALL_LEFT, new MenuButton(ItemBuilder.of(Material.ENDER_PEARL)
                    .name(locale.render("friends.menu.action.jump", target))
                    .lore(locale.render("friends.menu.action.jump-lore", target,
                            Placeholder.component("server", serverName(friend.server()))))
                    .glow(true)
                    .build(), ctx -> {
                kit.closeLater(ctx.player());
                client.act(ctx.player(), "friend-jump", friend.uuid(), "none", 0)
                        .exceptionally(error -> null);
            }));
        } else if (jumpOn) {
            // Visible-but-disabled: the viewer must understand why the jump is not possible.
            menu.button(SMALL_LEFT,
                    kit.decoration(ItemBuilder.of(Material.GRAY_DYE)
                            .name(locale.render(friend.online() ? "friends.menu.action.jump-off"
                                    : "friends.menu.action.jump-offline", target))
                            .build()));
        }
        // Party invites are offered only for online friends and only when the friends view allowed
        // inviting; the returned friends view is redrawn at the same page.
        if (canInvite && friend.online()) {
            menu.button(SMALL_MIDDLE, new MenuButton(ItemBuilder.of(Material.CAKE)
                    .name(locale.render("friends.menu.action.invite", target))
                    .lore(locale.render("friends.menu.action.invite-lore", target))
                    .build(), ctx -> act(ctx.player(), "party-invite", friend.uuid(), "friends",
                    page, next -> renderFriends(ctx.player(), next))));
        }
        // Removal always goes through a confirmation, which keeps page, canInvite and jumpOn so
        // cancelling can rebuild this screen.
        menu.button(SMALL_RIGHT, new MenuButton(ItemBuilder.of(Material.RED_DYE)
                .name(locale.render("friends.menu.action.remove", target))
                .lore(locale.render("friends.menu.action.remove-lore", target))
                .build(), ctx -> confirmRemove(ctx.player(), friend, page, canInvite, jumpOn)));
        menu.button(SMALL_BACK, kit.back(target, viewer -> openFriends(viewer, page)));
        menu.button(SMALL_CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private void confirmRemove(Player player, SocialView.Friend friend, int page,
                               boolean canInvite, boolean jumpOn) {
        Locale target = locale(player);
        Menu menu = new Menu(locale.render("friends.menu.confirm.title", target,
                Placeholder.unparsed("player", friend.name())), SMALL_ROWS);
        kit.fill(menu);
        // The preview head always uses the offline name style, whatever the friend's current
        // state.
        menu.button(SMALL_MIDDLE, kit.decoration(head(friend.uuid(), true)
                .name(locale.render("friends.menu.friend.offline", target,
                        Placeholder.unparsed("player", friend.name())))
                .build()));
        // Confirming sends friend-remove and asks for the friends view at the same page, so the
        // list redraws where the viewer was.
        menu.button(SMALL_LEFT, new MenuButton(ItemBuilder.of(Material.RED_CONCRETE)
                .name(locale.render("friends.menu.confirm.yes", target, Placeholder.unparsed("player", friend.name())))
                .build(), ctx -> act(ctx.player(), "friend-remove", friend.uuid(), "friends", page,
                next -> renderFriends(ctx.player(), next))));
        menu.button(SMALL_RIGHT, new MenuButton(ItemBuilder.of(Material.LIME_CONCRETE)
                .name(locale.render("friends.menu.confirm.no", target))
                .build(), ctx -> openFriend(ctx.player(), friend, page, canInvite, jumpOn)));
        menus.open(player, menu);
    }

    // ------------------------------------------------------------------ requests

    private void renderRequests(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.Requests requests = view.requests();
        if (requests == null) {
            player.sendMessage(locale.render("friends.menu.disabled", target));
            return;
        }
        Menu menu = new Menu(locale.render("friends.menu.requests.title", target,
                Placeholder.unparsed("count", String.valueOf(requests.incomingTotal()))), SocialLayout.ROWS);
        kit.fill(menu);
        menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.WRITABLE_BOOK)
                .name(locale.render("friends.menu.requests.name", target,
                        Placeholder.unparsed("count", String.valueOf(requests.incomingTotal()))))
                .lore(locale.render("friends.menu.requests.help", target))
                .build()));

        long now = System.currentTimeMillis();
        // subList returns a view of the first entries, at most MAX_INCOMING; the title above still
        // counts every incoming request.
        List<SocialView.Request> incoming = requests.incoming().subList(0, Math.min(MAX_INCOMING, requests.incoming().size()));
        List<Integer> slots = SocialLayout.slots(1, 3, incoming.size());
        for (int i = 0; i < slots.size(); i++) {
            SocialView.Request request = incoming.get(i);
            ItemStack icon = head(request.uuid(), true)
                    .name(locale.render("friends.menu.request.name", target, Placeholder.unparsed("player", request.name())))
                    .lore(locale.render("friends.menu.request.time", target,
                                    Placeholder.component("time", time(target, TimeAgo.since(request.at(), now)))),
                            Component.empty(),
                            locale.render("friends.menu.request.click", target))
                    .build();
            // Left click accepts and right click denies; both redraw from the returned requests
            // view.
            menu.button(slots.get(i), new MenuButton(icon, ctx -> act(ctx.player(),
                    ctx.clickType().isRightClick() ? "friend-deny" : "friend-accept", request.uuid(),
                    "requests", 0, next -> renderRequests(ctx.player(), next))));
        }
        List<SocialView.Request> outgoing = requests.outgoing().subList(0, Math.min(MAX_OUTGOING, requests.outgoing().size()));
        List<Integer> outgoingSlots = SocialLayout.slots(4, 1, outgoing.size());
        for (int i = 0; i < outgoingSlots.size(); i++) {
            SocialView.Request request = outgoing.get(i);
            var lore = new ArrayList<Component>();
            // A positive expiry shows the time left, computed as expires minus now: an expiry
            // 90000 ms after now passes 90000 to TimeAgo.remaining. Zero or less adds neither the
            // time line nor its spacer.
            if (request.expires() > 0L) {
                lore.add(locale.render("friends.menu.outgoing.time", target,
                        Placeholder.component("time", time(target, TimeAgo.remaining(request.expires() - now)))));
                lore.add(Component.empty());
            }
            lore.add(locale.render("friends.menu.outgoing.click", target));
            ItemStack icon = ItemBuilder.of(Material.PAPER)
                    .name(locale.render("friends.menu.outgoing.name", target, Placeholder.unparsed("player", request.name())))
                    .lore(lore)
                    .build();
            // Clicking an outgoing request cancels it and redraws the requests view.
            menu.button(outgoingSlots.get(i), new MenuButton(icon, ctx -> act(ctx.player(),
                    "friend-cancel", request.uuid(), "requests", 0, next -> renderRequests(ctx.player(), next))));
        }
        // The empty hint appears only when both lists are empty.
        if (incoming.isEmpty() && outgoing.isEmpty()) {
            menu.button(SocialLayout.EMPTY, kit.decoration(ItemBuilder.of(Material.BOOK)
                    .name(locale.render("friends.menu.requests.empty", target))
                    .build()));
        }
        // Back always returns to the first friends page, not to the page the viewer came from.
        menu.button(SocialLayout.BACK, kit.back(target, viewer -> openFriends(viewer, 0)));
        menu.button(SocialLayout.CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    // ------------------------------------------------------------------ party

    private void renderParty(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.PartyView party = view.party();
        // A null party section means the feature is off for this view; a chat message replaces the
        // menu.
        if (party == null) {
            player.sendMessage(locale.render("party.menu.disabled", target));
            return;
        }
        Menu menu = new Menu(locale.render("party.menu.title", target,
                Placeholder.unparsed("count", String.valueOf(party.members().size())),
                Placeholder.unparsed("max", String.valueOf(party.max()))), SocialLayout.ROWS);
        kit.fill(menu);

        if (party.inParty()) {
            // The leader is the first member flagged as leader; "?" stands in when none is
            // flagged.
            String leaderName = party.members().stream()
                    .filter(SocialView.Person::leader).map(SocialView.Person::name).findFirst().orElse("?");
            menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.CAKE)
                    .name(locale.render("party.menu.info.name", target,
                            Placeholder.unparsed("count", String.valueOf(party.members().size())),
                            Placeholder.unparsed("max", String.valueOf(party.max()))))
                    .lore(locale.render("party.menu.info.leader", target, Placeholder.unparsed("player", leaderName)),
                            locale.render("party.menu.info.role", target,
                                    Placeholder.component("role", role(target, party.role()))))
                    .build()));
            // The party's own settings sit at slot 49 and are offered only to party members when
            // the view enables them.
            if (view.enabled("party", "settings")) {
                menu.button(49, new MenuButton(ItemBuilder.of(Material.WRITABLE_BOOK)
                        .name(locale.render("party.menu.settings.name", target))
                        .lore(locale.render("party.menu.settings.lore", target))
                        .build(), ctx -> openPartySettings(ctx.player())));
            }
            // A copy is made so invitees can be appended without touching the view's member list.
            // members records where the members end, so positions below it get member buttons and
            // the rest invitee buttons; at most 28 entries are placed.
            List<SocialView.Person> people = new ArrayList<>(party.members());
            int members = people.size();
            people.addAll(party.invited());
            List<Integer> slots = SocialLayout.contentSlots(Math.min(SocialLayout.PER_PAGE, people.size()));
            for (int i = 0; i < slots.size(); i++) {
                SocialView.Person person = people.get(i);
                if (i < members) {
                    menu.button(slots.get(i), memberButton(target, person, party, view.features()));
                } else {
                    menu.button(slots.get(i), invitedButton(target, person, party));
                }
            }
        } else {
            menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.CAKE)
                    .name(locale.render("party.menu.none.name", target))
                    .lore(locale.render("party.menu.none.lore", target))
                    .build()));
            // Outside a party the grid lists incoming invites, each head showing the inviting
            // party's size.
            List<Integer> slots = SocialLayout.contentSlots(Math.min(SocialLayout.PER_PAGE, party.incoming().size()));
            for (int i = 0; i < slots.size(); i++) {
                SocialView.Person invite = party.incoming().get(i);
                ItemStack icon = head(invite.uuid(), invite.showSkin())
                        .name(locale.render("party.menu.invite.name", target, Placeholder.unparsed("player", invite.name())))
                        .lore(locale.render("party.menu.invite.size", target,
                                        Placeholder.unparsed("count", String.valueOf(invite.size()))),
                                Component.empty(),
                                locale.render("party.menu.invite.click", target))
                        .glow(true)
                        .build();
                // Left click accepts and right click denies, sending the inviter's ref and
                // redrawing the party view.
                menu.button(slots.get(i), new MenuButton(icon, ctx -> act(ctx.player(),
                        ctx.clickType().isRightClick() ? "party-deny" : "party-accept", invite.ref(),
                        "party", 0, next -> renderParty(ctx.player(), next))));
            }
            if (party.incoming().isEmpty()) {
                menu.button(SocialLayout.EMPTY, kit.decoration(ItemBuilder.of(Material.PAPER)
                        .name(locale.render("party.menu.none.hint", target))
                        .build()));
            }
        }

        menu.button(SocialLayout.BACK, kit.back(target, viewer -> lobbyMenus.get().openProfile(viewer)));
        // Inviting needs both the party permission and the friends feature, because the invite
        // list is drawn from friends.
        if (party.canInvite() && party.friendsEnabled()) {
            menu.button(PARTY_INVITE, new MenuButton(ItemBuilder.of(Material.EMERALD)
                    .name(locale.render("party.menu.invite-friend.name", target))
                    .lore(locale.render("party.menu.invite-friend.lore", target))
                    .build(), ctx -> openPartyInvite(ctx.player(), 0)));
        }
        // Warp, disband and leave are offered only inside a party; leave has no further permission
        // check.
        if (party.inParty() && party.canWarp()) {
            menu.button(PARTY_WARP, new MenuButton(ItemBuilder.of(Material.ENDER_EYE)
                    .name(locale.render("party.menu.warp.name", target))
                    .lore(locale.render("party.menu.warp.lore", target))
                    .build(), ctx -> act(ctx.player(), "party-warp", null, "party", 0,
                    next -> renderParty(ctx.player(), next))));
        }
        if (party.inParty() && party.canDisband()) {
            menu.button(PARTY_DISBAND, new MenuButton(ItemBuilder.of(Material.TNT)
                    .name(locale.render("party.menu.disband.name", target))
                    .lore(locale.render("party.menu.disband.lore", target))
                    .build(), ctx -> confirmDisband(ctx.player())));
        }
        if (party.inParty()) {
            menu.button(PARTY_LEAVE, new MenuButton(ItemBuilder.of(Material.OAK_DOOR)
                    .name(locale.render("party.menu.leave.name", target))
                    .lore(locale.render("party.menu.leave.lore", target))
                    .build(), ctx -> act(ctx.player(), "party-leave", null, "party", 0,
                    next -> renderParty(ctx.player(), next))));
        }
        if (view.features().settings()) {
            menu.button(PARTY_SETTINGS, settingsButton(target, this::openParty));
        }
        menu.button(SocialLayout.CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private MenuButton memberButton(Locale target, SocialView.Person person,
                                    SocialView.PartyView party, SocialView.Features features) {
        // The self key applies only to plain members, so a leader or moderator sees their own
        // entry under their role key.
        String key = switch (person.role()) {
            case LEADER -> "party.menu.member.leader";
            case MODERATOR -> "party.menu.member.moderator";
            case MEMBER -> person.self() ? "party.menu.member.self" : "party.menu.member.name";
        };
        var lore = new ArrayList<Component>();
        lore.add(locale.render("party.menu.member.role", target, Placeholder.component("role", role(target, person.role()))));
        lore.add(person.online()
                ? locale.render("party.menu.member.server", target, Placeholder.component("server", serverName(person.server())))
                : locale.render("party.menu.member.offline", target));
        clanLine(target, "party.menu.member.clan", person.clan()).ifPresent(lore::add);
        // Same rule as the clan roster: someone else, with at least one allowed action, makes the
        // head clickable and adds the hint.
        boolean hasActions = !person.self() && !memberActions(person, features).isEmpty();
        if (hasActions) {
            lore.add(Component.empty());
            lore.add(locale.render("party.menu.member.click", target));
        }
        ItemStack icon = head(person.uuid(), person.showSkin())
                .name(locale.render(key, target, Placeholder.unparsed("player", person.name())))
                .lore(lore)
                .glow(person.leader())
                .build();
        if (!hasActions) {
            return kit.decoration(icon);
        }
        return new MenuButton(icon, ctx -> openMember(ctx.player(), person, party, features));
    }

    /**
     * Invitees are clickable only when the viewer may revoke invites, and revoking sends
     * party-kick with the invitee's ref.
     */
    private MenuButton invitedButton(Locale target, SocialView.Person person, SocialView.PartyView party) {
        var lore = new ArrayList<Component>();
        lore.add(locale.render("party.menu.invited.lore", target));
        if (party.canRevoke()) {
            lore.add(Component.empty());
            lore.add(locale.render("party.menu.invited.click", target));
        }
        ItemStack icon = ItemBuilder.of(Material.PAPER)
                .name(locale.render("party.menu.invited.name", target, Placeholder.unparsed("player", person.name())))
                .lore(lore)
                .build();
        if (!party.canRevoke()) {
            return kit.decoration(icon);
        }
        return new MenuButton(icon, ctx -> act(ctx.player(), "party-kick", person.ref(), "party", 0,
                next -> renderParty(ctx.player(), next)));
    }

    /** The roster actions this viewer may take on a member — shared by the roster and its submenu. */
    private List<SocialLayout.MemberAction> memberActions(SocialView.Person person, SocialView.Features features) {
        // Promote, demote, transfer and kick come from the per-person permissions; befriend is
        // derived here.
        SocialView.Permissions allowed = person.permissions();
        return SocialLayout.memberActions(allowed.promote(), allowed.demote(), allowed.transfer(),
                // Befriending needs friends enabled, no existing friendship and an unmasked member.
                features.friends() && !person.friend() && !person.masked(), allowed.kick());
    }

    private void openMember(Player player, SocialView.Person person, SocialView.PartyView party,
                            SocialView.Features features) {
        Locale target = locale(player);
        Menu menu = new Menu(locale.render("party.menu.member.title", target,
                Placeholder.unparsed("player", person.name())), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_INFO, kit.decoration(head(person.uuid(), person.showSkin())
                .name(locale.render("party.menu.member.name", target, Placeholder.unparsed("player", person.name())))
                .lore(locale.render("party.menu.member.role", target, Placeholder.component("role", role(target, person.role()))))
                .build()));
        List<SocialLayout.MemberAction> actions = memberActions(person, features);
        // One button per allowed action is laid out in row 1; an empty list skips the layout call.
        List<Integer> slots = actions.isEmpty() ? List.of() : MenuLayout.centeredRowSlots(1, actions.size());
        for (int i = 0; i < actions.size(); i++) {
            menu.button(slots.get(i), memberAction(target, actions.get(i), person, party, features));
        }
        menu.button(SMALL_BACK, kit.back(target, this::openParty));
        menu.button(SMALL_CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private MenuButton memberAction(Locale target, SocialLayout.MemberAction action,
                                    SocialView.Person person, SocialView.PartyView party,
                                    SocialView.Features features) {
        // Every action but transfer acts at once through partyButton, where befriend sends
        // friend-add; transfer first asks for confirmation.
        return switch (action) {
            case PROMOTE -> partyButton(target, Material.GOLDEN_HELMET, "party.menu.moderator", person, "party-promote");
            case DEMOTE -> partyButton(target, Material.LEATHER_HELMET, "party.menu.demote", person, "party-demote");
            case KICK -> partyButton(target, Material.IRON_DOOR, "party.menu.kick", person, "party-kick");
            case BEFRIEND -> partyButton(target, Material.TOTEM_OF_UNDYING, "party.menu.befriend", person, "friend-add");
            case TRANSFER -> new MenuButton(ItemBuilder.of(Material.GOLDEN_APPLE)
                    .name(locale.render("party.menu.transfer.name", target))
                    .lore(locale.render("party.menu.transfer.lore", target, Placeholder.unparsed("player", person.name())))
                    .build(), ctx -> confirmTransfer(ctx.player(), person, party, features));
        };
    }

    /**
     * Keys are built by suffix, as in clanButton, and the action redraws the returned party view.
     */
    private MenuButton partyButton(Locale target, Material icon, String key, SocialView.Person person, String action) {
        return new MenuButton(ItemBuilder.of(icon)
                .name(locale.render(key + ".name", target))
                .lore(locale.render(key + ".lore", target, Placeholder.unparsed("player", person.name())))
                .build(), ctx -> act(ctx.player(), action, person.ref(), "party", 0,
                next -> renderParty(ctx.player(), next)));
    }

    private void confirmTransfer(Player player, SocialView.Person person, SocialView.PartyView party,
                                 SocialView.Features features) {
        Locale target = locale(player);
        Menu menu = new Menu(locale.render("party.menu.transfer.title", target), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_MIDDLE, kit.decoration(head(person.uuid(), person.showSkin())
                .name(locale.render("party.menu.member.name", target, Placeholder.unparsed("player", person.name())))
                .build()));
        // Confirming sends party-transfer with the member's ref and redraws the party screen.
        menu.button(SMALL_LEFT, new MenuButton(ItemBuilder.of(Material.GOLD_BLOCK)
                .name(locale.render("party.menu.transfer.yes", target, Placeholder.unparsed("player", person.name())))
                .build(), ctx -> act(ctx.player(), "party-transfer", person.ref(), "party", 0,
                next -> renderParty(ctx.player(), next))));
        // Cancelling returns to the member submenu from the same snapshot, with no new request.
        menu.button(SMALL_RIGHT, new MenuButton(ItemBuilder.of(Material.LIME_CONCRETE)
                .name(locale.render("party.menu.transfer.no", target))
                .build(), ctx -> openMember(ctx.player(), person, party, features)));
        menus.open(player, menu);
    }

    private void renderPartySettings(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.PartyView party = view.party();
        // Viewers without party data or outside a party are sent back to the party screen, which
        // fetches again.
        if (party == null || !party.inParty()) {
            openParty(player);
            return;
        }
        // At most nine settings are shown, centred in row 1; an empty list skips the layout call
        // and leaves only back and close.
        List<SocialView.Setting> settings = party.settings().subList(0, Math.min(9, party.settings().size()));
        Menu menu = new Menu(locale.render("party.menu.settings.title", target), SMALL_ROWS);
        kit.fill(menu);
        if (!settings.isEmpty()) {
            List<Integer> slots = MenuLayout.centeredRowSlots(1, settings.size());
            for (int i = 0; i < settings.size(); i++) {
                SocialView.Setting setting = settings.get(i);
                var lore = new ArrayList<Component>();
                for (String option : setting.options()) {
                    lore.add(locale.render(option.equals(setting.value())
                                    ? "friends.menu.setting.selected" : "friends.menu.setting.option", target,
                            Placeholder.component("value", locale.render("party.menu.value." + option, target))));
                }
                lore.add(Component.empty());
                // Without canSettings each item shows a locked line instead of the next-value
                // preview and stays inert.
                lore.add(party.canSettings()
                        ? locale.render("friends.menu.setting.click", target,
                                Placeholder.component("value", locale.render("party.menu.value." + setting.next(), target)))
                        : locale.render("party.menu.settings.locked", target));
                ItemStack icon = ItemBuilder.of(partySettingIcon(setting.key(), setting.value()))
                        .name(locale.render("party.menu.setting." + setting.key(), target))
                        .lore(lore)
                        .build();
                if (!party.canSettings()) {
                    menu.button(slots.get(i), kit.decoration(icon));
                } else {
                    // A click requests setting.next() for that key, plays the success sound and
                    // redraws this screen from the returned view.
                    menu.button(slots.get(i), new MenuButton(icon, ctx -> call(ctx.player(),
                            client.partySetting(ctx.player(), setting.key(), setting.next()), next -> {
                                ctx.player().playSound(SUCCESS, Sound.Emitter.self());
                                renderPartySettings(ctx.player(), next);
                            })));
                }
            }
        }
        menu.button(SMALL_BACK, kit.back(target, this::openParty));
        menu.button(SMALL_CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private static Material partySettingIcon(String key, String value) {
        // An off value wins over the key: ("follow", "off") gives gray dye, not a lead. Otherwise
        // the key picks the icon, and access picks a door by value, so ("access", "closed") gives
        // an iron door.
        if ("off".equals(value)) {
            return Material.GRAY_DYE;
        }
        return switch (key) {
            case "invite" -> Material.EMERALD;
            case "access" -> "open".equals(value) ? Material.OAK_DOOR : Material.IRON_DOOR;
            case "follow" -> Material.LEAD;
            case "chat" -> Material.OAK_SIGN;
            default -> Material.COMPARATOR;
        };
    }

    /**
     * Party role labels come from 'party.menu.role.' plus the role's id.
     */
    private Component role(Locale target, PartyRole role) {
        return locale.render("party.menu.role." + role.id(), target);
    }

    private void confirmDisband(Player player) {
        Locale target = locale(player);
        Menu menu = new Menu(locale.render("party.menu.disband.title", target), SMALL_ROWS);
        kit.fill(menu);
        menu.button(SMALL_MIDDLE, kit.decoration(ItemBuilder.of(Material.TNT)
                .name(locale.render("party.menu.disband.name", target))
                .build()));
        // Confirming sends party-disband with no target and redraws the returned party view.
        menu.button(SMALL_LEFT, new MenuButton(ItemBuilder.of(Material.RED_CONCRETE)
                .name(locale.render("party.menu.disband.yes", target))
                .build(), ctx -> act(ctx.player(), "party-disband", null, "party", 0,
                next -> renderParty(ctx.player(), next))));
        // Cancelling fetches the party screen afresh.
        menu.button(SMALL_RIGHT, new MenuButton(ItemBuilder.of(Material.LIME_CONCRETE)
                .name(locale.render("party.menu.disband.no", target))
                .build(), ctx -> openParty(ctx.player())));
        menus.open(player, menu);
    }

    private void renderPartyInvite(Player player, SocialView view) {
        Locale target = locale(player);
        SocialView.Candidates candidates = view.candidates();
        // A null candidate section means party inviting is unavailable for this view; a chat
        // message replaces the menu.
        if (candidates == null) {
            player.sendMessage(locale.render("party.menu.disabled", target));
            return;
        }
        Menu menu = new Menu(locale.render("party.menu.invite-friend.title", target), SocialLayout.ROWS);
        kit.fill(menu);
        menu.button(SocialLayout.INFO, kit.decoration(ItemBuilder.of(Material.EMERALD)
                .name(locale.render("party.menu.invite-friend.name", target))
                .lore(locale.render("party.menu.invite-friend.lore", target))
                .build()));
        List<Integer> slots = SocialLayout.contentSlots(candidates.entries().size());
        for (int i = 0; i < slots.size(); i++) {
            SocialView.Candidate candidate = candidates.entries().get(i);
            ItemStack icon = head(candidate.uuid(), true)
                    .name(locale.render("party.menu.candidate.name", target, Placeholder.unparsed("player", candidate.name())))
                    .lore(locale.render("party.menu.candidate.server", target, Placeholder.component("server", serverName(candidate.server()))),
                            Component.empty(),
                            locale.render("party.menu.candidate.click", target))
                    .build();
            // Inviting asks for the party-invite view at the current candidate page, so the list
            // redraws in place.
            menu.button(slots.get(i), new MenuButton(icon, ctx -> act(ctx.player(), "party-invite",
                    candidate.uuid(), "party-invite", candidates.page(),
                    next -> renderPartyInvite(ctx.player(), next))));
        }
        if (candidates.entries().isEmpty()) {
            menu.button(SocialLayout.EMPTY, kit.decoration(ItemBuilder.of(Material.PAPER)
                    .name(locale.render("party.menu.candidate.empty", target))
                    .build()));
        }
        // Paging reopens the candidate view one page away, only where SocialLayout allows it.
        if (SocialLayout.hasPrevious(candidates.page())) {
            menu.button(SocialLayout.PREVIOUS, new MenuButton(ItemBuilder.of(Material.ARROW)
                    .name(locale.render("menu.previous", target))
                    .build(), ctx -> openPartyInvite(ctx.player(), candidates.page() - 1)));
        }
        if (SocialLayout.hasNext(candidates.page(), candidates.pages())) {
            menu.button(SocialLayout.NEXT, new MenuButton(ItemBuilder.of(Material.ARROW)
                    .name(locale.render("menu.next", target))
                    .build(), ctx -> openPartyInvite(ctx.player(), candidates.page() + 1)));
        }
        // Back fetches the party screen again.
        menu.button(SocialLayout.BACK, kit.back(target, this::openParty));
        menu.button(SocialLayout.CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    // ------------------------------------------------------------------ settings

    private MenuButton settingsButton(Locale target, Consumer<Player> back) {
        // The back consumer passes through openSettings and every redraw, so Back returns to the
        // screen that offered settings.
        return new MenuButton(ItemBuilder.of(Material.COMPARATOR)
                .name(locale.render("friends.menu.settings.name", target))
                .lore(locale.render("friends.menu.settings.lore", target))
                .build(), ctx -> openSettings(ctx.player(), back));
    }

    private void renderSettings(Player player, SocialView view, Consumer<Player> back) {
        Locale target = locale(player);
        // At most nine settings are shown, centred in row 1, unlike party settings they are always
        // clickable.
        List<SocialView.Setting> settings = view.settings().subList(0, Math.min(9, view.settings().size()));
        Menu menu = new Menu(locale.render("friends.menu.settings.title", target), SMALL_ROWS);
        kit.fill(menu);
        if (!settings.isEmpty()) {
            List<Integer> slots = MenuLayout.centeredRowSlots(1, settings.size());
            for (int i = 0; i < settings.size(); i++) {
                SocialView.Setting setting = settings.get(i);
                var lore = new ArrayList<Component>();
                for (String option : setting.options()) {
                    lore.add(locale.render(option.equals(setting.value())
                                    ? "friends.menu.setting.selected" : "friends.menu.setting.option", target,
                            Placeholder.component("value", locale.render("friends.value." + option, target))));
                }
                lore.add(Component.empty());
                // The click line previews setting.next(), the value the click will request.
                lore.add(locale.render("friends.menu.setting.click", target,
                        Placeholder.component("value", locale.render("friends.value." + setting.next(), target))));
                ItemStack icon = ItemBuilder.of(settingIcon(setting.key(), setting.value()))
                        .name(locale.render("friends.menu.setting." + setting.key(), target))
                        .lore(lore)
                        .build();
                // A click sends the next value for that key, plays the sound and redraws with the
                // same back consumer.
                menu.button(slots.get(i), new MenuButton(icon, ctx -> call(ctx.player(),
                        client.setting(ctx.player(), setting.key(), setting.next()), next -> {
                            ctx.player().playSound(SUCCESS, Sound.Emitter.self());
                            renderSettings(ctx.player(), next, back);
                        })));
            }
        }
        menu.button(SMALL_BACK, kit.back(target, back));
        menu.button(SMALL_CLOSE, kit.close(target));
        menus.open(player, menu);
    }

    private static Material settingIcon(String key, String value) {
        // Off and nobody both give gray dye whatever the key; other values take the key's icon,
        // with the comparator for keys not listed.
        if ("off".equals(value) || "nobody".equals(value)) {
            return Material.GRAY_DYE;
        }
        return switch (key) {
            case "requests" -> Material.WRITABLE_BOOK;
            case "notifications" -> Material.BELL;
            case "jump" -> Material.ENDER_PEARL;
            case "party-invites" -> Material.CAKE;
            case "clan-invites" -> Material.WHITE_BANNER;
            case "messages" -> Material.PAPER;
            default -> Material.COMPARATOR;
        };
    }

    // ------------------------------------------------------------------ plumbing

    private void act(Player player, String action, UUID target, String view, int page, Consumer<SocialView> render) {
        // target is null for actions on the viewer's own party or clan. view and page name the
        // screen the client should return, so the result can be drawn straight away by render.
        call(player, client.act(player, action, target, view, page), next -> {
            // Play the success sound, then re-render with the returned view.
            player.playSound(SUCCESS, Sound.Emitter.self());
            render.accept(next);
        });
    }

    private void call(Player player, CompletableFuture<SocialView> request, Consumer<SocialView> render) {
        // The callback gets either a view or an error. Nothing happens when the player went
        // offline, so no menu opens for a player who left.
        client.onMain(request, (view, error) -> {
            if (!player.isOnline()) {
                return;
            }
            // Errors are unwrapped first, so a BusyException wrapped in a CompletionException
            // still counts as busy.
            if (error != null) {
                // A busy client stays silent; any other failure shows the unavailable message.
                if (!(unwrap(error) instanceof SocialClient.BusyException)) {
                    player.sendMessage(locale.render("friends.menu.unavailable", locale(player)));
                }
                return;
            }
            render.accept(view);
        });
    }

    /**
     * Peels CompletionException layers off: a CompletionException wrapping a BusyException returns
     * the BusyException, and two nested CompletionExceptions are both removed.
     */
    private static Throwable unwrap(Throwable error) {
        Throwable current = error;
        // The self-cause check stops the loop when an exception names itself as its cause.
        while (current.getCause() != null && current != current.getCause() && current instanceof CompletionException) {
            current = current.getCause();
        }
        return current;
    }

    /** A player head that carries the owner's skin only when it may be shown and the uuid is a real one. */
    private ItemBuilder head(UUID uuid, boolean showSkin) {
        ItemBuilder builder = ItemBuilder.of(Material.PLAYER_HEAD);
        // No skin is set when the person hides it, the uuid is null, or it equals
        // SocialView.NOBODY; the plain player head is returned then.
        if (showSkin && uuid != null && !SocialView.NOBODY.equals(uuid)) {
            builder.skullOwner(plugin.getServer().getOfflinePlayer(uuid));
        }
        return builder;
    }

    private Component serverName(String server) {
        // Null or blank server names show as a dash; a name the directory knows uses its formatted
        // display name, and any other name is shown as given.
        if (server == null || server.isBlank()) {
            return Component.text("-");
        }
        return directory.byName(server)
                .map(NetworkServer::displayName)
                .map(name -> locale.format(name))
                .orElseGet(() -> Component.text(server));
    }

    /** A localized relative time. */
    private Component time(Locale target, TimeAgo time) {
        // The unit picks the key and the amount fills the placeholder, so an amount of 5 is passed
        // to the placeholder as the text "5".
        return locale.render("friends.time." + time.unit().key(), target,
                Placeholder.unparsed("amount", String.valueOf(time.amount())));
    }

    private Locale locale(Player player) {
        // The viewer's locale is looked up through PlayerLocales with the profile service on every
        // render, not cached here.
        return PlayerLocales.of(player, profiles);
    }
}
