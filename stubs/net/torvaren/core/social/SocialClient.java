/*
 * Stand-in for TorvarenCore (small working replacement): the backend's client of the proxy's
 * friends, party and clan module. Here the "proxy" is the in-memory SocialModel; requests run on
 * the core's executor like a round trip would, one at a time per player.
 */
package net.torvaren.core.social;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.social.ClanAccess;
import net.torvaren.api.social.ClanRole;
import net.torvaren.api.social.PartyRole;
import net.torvaren.api.social.SocialApi;
import net.torvaren.core.ModuleState;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.nick.NickManager;
import net.torvaren.core.social.SocialModel.Clan;
import net.torvaren.core.social.SocialModel.Party;
import net.torvaren.core.social.SocialView.ClanBadge;
import net.torvaren.core.social.SocialView.Features;
import net.torvaren.core.social.SocialView.Permissions;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Views: friends (pages of 28), requests, party, party-invite (online friends not in the party,
 * pages of 28), clan, settings; any other name answers only the flags. Actions: friend-accept,
 * -deny, -cancel, -remove, -request, -add, -jump; party-invite, -accept, -deny, -kick, -promote,
 * -demote, -transfer, -leave, -disband, -warp; clan-accept, -deny, -kick, -promote, -demote,
 * -transfer, -leave, -disband. A refused action leaves the data as it was and tells the player.
 */
@Singleton
public final class SocialClient implements Listener {

    /** A second request of a player while the first still runs. */
    public static final class BusyException extends RuntimeException {

        public BusyException() {
            super("A social request of this player is still running");
        }
    }

    private static final int PAGE_SIZE = 28;
    private static final Set<String> WITHOUT_TARGET =
            Set.of("party-leave", "party-disband", "party-warp", "clan-leave", "clan-disband");

    /** What a request knows about the caller, read on the calling thread. */
    private record Context(UUID self, String name, Set<UUID> here, String server, Features features, long now) {
    }

    private final JavaPlugin plugin;
    private final CoreConfig config;
    private final ModuleState modules;
    private final ExecutorService executor;
    private final SocialModel model;
    private final NickManager nicks;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final Set<UUID> known = ConcurrentHashMap.newKeySet();
    private final Set<UUID> busy = ConcurrentHashMap.newKeySet();

    @Inject
    public SocialClient(JavaPlugin plugin, CoreConfig config, ModuleState modules, ExecutorService executor,
                        SocialModel model, BackendClanService clans, NickManager nicks,
                        LocaleService locale, ProfileService profiles) {
        this.plugin = plugin;
        this.config = config;
        this.modules = modules;
        this.executor = executor;
        this.model = model;
        this.nicks = nicks;
        this.locale = locale;
        this.profiles = profiles;
        boolean on = modules.enabled("social");
        SocialApi.provide(on && flag("clans") ? clans : null);
        if (on) {
            plugin.getServer().getPluginManager().registerEvents(this, plugin);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        hello(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        known.remove(id);
        synchronized (model) {
            SocialModel.Person person = model.person(id);
            if (person != null) {
                person.server = null;
                person.lastSeen = System.currentTimeMillis();
            }
        }
    }

    /** Whether the first contact with the player has completed. */
    public boolean known(Player player) {
        return known.contains(player.getUniqueId());
    }

    /** The first contact: the player becomes known to the model. */
    public CompletableFuture<Void> hello(Player player) {
        if (!modules.enabled("social")) {
            return CompletableFuture.failedFuture(new IllegalStateException("The social module is off"));
        }
        UUID id = player.getUniqueId();
        String name = player.getName();
        return CompletableFuture.runAsync(() -> {
            synchronized (model) {
                model.register(id, name);
            }
            known.add(id);
        }, executor);
    }

    public Features features(Player player) {
        boolean on = modules.enabled("social");
        return new Features(on && flag("friends"), on && flag("party"), on && flag("clans"), on && flag("settings"));
    }

    public CompletableFuture<SocialView> view(Player player, String view, int page) {
        return request(player, context -> build(context, view, page));
    }

    public CompletableFuture<SocialView> act(Player player, String action, UUID target, String view, int page) {
        return request(player, context -> {
            boolean done = (target != null || WITHOUT_TARGET.contains(action)) && apply(context, action, target);
            if (!done) {
                refused(player, action);
            }
            return build(context, view, page);
        });
    }

    public CompletableFuture<SocialView> setting(Player player, String key, String value) {
        return request(player, context -> {
            List<String> options = SocialModel.PLAYER_SETTINGS.get(key);
            if (options != null && options.contains(value)) {
                model.person(context.self()).settings.put(key, value);
            } else {
                refused(player, "setting");
            }
            return build(context, "settings", 0);
        });
    }

    public CompletableFuture<SocialView> partySetting(Player player, String key, String value) {
        return request(player, context -> {
            Party party = model.partyOf(context.self());
            List<String> options = SocialModel.PARTY_SETTINGS.get(key);
            if (party != null && party.members.get(context.self()) == PartyRole.LEADER
                    && options != null && options.contains(value)) {
                party.settings.put(key, value);
            } else {
                refused(player, "party-setting");
            }
            return build(context, "party", 0);
        });
    }

    public CompletableFuture<SocialView> clanSetting(Player player, String key, String value) {
        return request(player, context -> {
            Clan clan = model.clanOf(context.self());
            boolean valid = "access".equals(key)
                    && Arrays.stream(ClanAccess.values()).anyMatch(a -> a.id().equals(value));
            if (valid && clan != null && clan.members.get(context.self()).rank() >= ClanRole.CO_LEADER.rank()) {
                clan.access = ClanAccess.byId(value);
            } else {
                refused(player, "clan-setting");
            }
            return build(context, "clan", 0);
        });
    }

    /** Hands the outcome to the callback on the main thread. */
    public void onMain(CompletableFuture<SocialView> future, BiConsumer<SocialView, Throwable> callback) {
        future.whenComplete((view, error) ->
                plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(view, error)));
    }

    // ------------------------------------------------------------------ plumbing

    private CompletableFuture<SocialView> request(Player player, Function<Context, SocialView> work) {
        if (!modules.enabled("social")) {
            return CompletableFuture.failedFuture(new IllegalStateException("The social module is off"));
        }
        UUID id = player.getUniqueId();
        if (!busy.add(id)) {
            return CompletableFuture.failedFuture(new BusyException());
        }
        Set<UUID> here = plugin.getServer().getOnlinePlayers().stream()
                .map(Player::getUniqueId).collect(Collectors.toSet());
        Context context = new Context(id, player.getName(), here, config.serverId(), features(player),
                System.currentTimeMillis());
        try {
            return CompletableFuture.supplyAsync(() -> {
                synchronized (model) {
                    model.register(id, context.name());
                    return work.apply(context);
                }
            }, executor).whenComplete((view, error) -> busy.remove(id));
        } catch (RuntimeException e) {
            busy.remove(id);
            return CompletableFuture.failedFuture(e);
        }
    }

    private void refused(Player player, String action) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                player.sendMessage(locale.render("social.refused", PlayerLocales.of(player, profiles),
                        Placeholder.unparsed("action", action)));
            }
        });
    }

    /** The move the proxy would make, printed. */
    private void proxy(String name, String server) {
        plugin.getLogger().info("proxy: " + name + " -> " + server);
    }

    private boolean flag(String feature) {
        return config.node("social", "features", feature).getBoolean(true);
    }

    private int limit(String key, int fallback) {
        return config.node("social", key).getInt(fallback);
    }

    private Set<String> options() {
        Set<String> options = new LinkedHashSet<>();
        for (String option : List.of("friends.requests", "friends.jump", "party.settings", "clans.settings")) {
            String[] parts = option.split("\\.");
            if (config.node("social", "options", parts[0], parts[1]).getBoolean(true)) {
                options.add(option);
            }
        }
        return options;
    }

    // ------------------------------------------------------------------ views

    private SocialView build(Context c, String view, int page) {
        Features f = c.features();
        int incoming = f.friends() ? incoming(c.self()).size() : 0;
        SocialView.FriendPage friends = null;
        SocialView.Requests requests = null;
        SocialView.PartyView party = null;
        SocialView.ClanView clan = null;
        SocialView.Candidates candidates = null;
        List<SocialView.Setting> settings = List.of();
        switch (view) {
            case "friends" -> friends = f.friends() ? friendPage(c, page) : null;
            case "requests" -> requests = f.friends() ? requests(c) : null;
            case "party" -> party = f.party() ? partyView(c) : null;
            case "party-invite" -> candidates = f.party() && f.friends() ? candidates(c, page) : null;
            case "clan" -> clan = f.clans() ? clanView(c) : null;
            case "settings" -> settings = f.settings() ? playerSettings(c) : List.of();
            default -> {
            }
        }
        return new SocialView(f, options(), new SocialView.Counts(incoming), friends, requests, party, clan,
                candidates, settings);
    }

    private SocialView.FriendPage friendPage(Context c, int page) {
        List<SocialModel.Person> all = model.friendsOf(c.self()).stream().map(model::person)
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing((SocialModel.Person p) -> !online(c, p))
                        .thenComparing(p -> p.name, String.CASE_INSENSITIVE_ORDER))
                .toList();
        int online = (int) all.stream().filter(p -> online(c, p)).count();
        int pages = pages(all.size());
        int current = Math.clamp(page, 0, pages - 1);
        List<SocialView.Friend> entries = slice(all, current).stream().map(p -> {
            boolean on = online(c, p);
            boolean jump = on && !c.here().contains(p.id) && "on".equals(p.setting("jump"));
            return new SocialView.Friend(p.id, p.name, on, on ? server(c, p) : null, on ? c.now() : p.lastSeen,
                    badge(c, p.id), jump);
        }).toList();
        Party party = model.partyOf(c.self());
        boolean canInvite = party == null || canInvite(party, c.self());
        return new SocialView.FriendPage(online, all.size(), limit("friend-limit", 100), current, pages,
                canInvite, entries);
    }

    private List<SocialModel.Request> incoming(UUID self) {
        model.prune();
        return model.requests.stream().filter(r -> r.to().equals(self))
                .sorted(Comparator.comparingLong(SocialModel.Request::at).reversed()).toList();
    }

    private SocialView.Requests requests(Context c) {
        List<SocialView.Request> incoming = incoming(c.self()).stream()
                .map(r -> new SocialView.Request(r.from(), model.name(r.from()), r.at(), r.expires())).toList();
        List<SocialView.Request> outgoing = model.requests.stream().filter(r -> r.from().equals(c.self()))
                .sorted(Comparator.comparingLong(SocialModel.Request::at).reversed())
                .map(r -> new SocialView.Request(r.to(), model.name(r.to()), r.at(), r.expires())).toList();
        return new SocialView.Requests(incoming.size(), incoming, outgoing);
    }

    private SocialView.PartyView partyView(Context c) {
        int max = limit("party-max", 8);
        boolean friendsOn = c.features().friends();
        Party party = model.partyOf(c.self());
        if (party == null) {
            List<SocialView.Person> incoming = model.parties.stream()
                    .filter(p -> p.invites.contains(c.self()))
                    .map(p -> person(c, leader(p), p.id, PartyRole.LEADER, true, p.members.size(), Permissions.NONE))
                    .toList();
            return new SocialView.PartyView(false, true, friendsOn, false, false, false, false, max,
                    PartyRole.MEMBER, List.of(), List.of(), incoming, List.of());
        }
        PartyRole role = party.members.get(c.self());
        List<SocialView.Person> members = party.members.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> e.getValue().ordinal()))
                .map(e -> person(c, e.getKey(), e.getKey(), e.getValue(), e.getValue() == PartyRole.LEADER,
                        party.members.size(), partyPermissions(role, e.getValue(), e.getKey().equals(c.self()))))
                .toList();
        List<SocialView.Person> invited = party.invites.stream()
                .map(id -> person(c, id, id, PartyRole.MEMBER, false, party.members.size(), Permissions.NONE))
                .toList();
        List<SocialView.Setting> settings = SocialModel.PARTY_SETTINGS.entrySet().stream()
                .map(e -> setting(e.getKey(), party.setting(e.getKey()), e.getValue())).toList();
        boolean lead = role == PartyRole.LEADER;
        return new SocialView.PartyView(true, canInvite(party, c.self()), friendsOn, lead, lead,
                role != PartyRole.MEMBER, lead, max, role, members, invited, List.of(), settings);
    }

    private SocialView.Candidates candidates(Context c, int page) {
        Party party = model.partyOf(c.self());
        List<SocialModel.Person> all = model.friendsOf(c.self()).stream().map(model::person)
                .filter(p -> p != null && online(c, p))
                .filter(p -> party == null || (!party.members.containsKey(p.id) && !party.invites.contains(p.id)))
                .sorted(Comparator.comparing(p -> p.name, String.CASE_INSENSITIVE_ORDER))
                .toList();
        int pages = pages(all.size());
        int current = Math.clamp(page, 0, pages - 1);
        return new SocialView.Candidates(slice(all, current).stream()
                .map(p -> new SocialView.Candidate(p.id, p.name, server(c, p))).toList(), current, pages);
    }

    private SocialView.ClanView clanView(Context c) {
        int max = limit("clan-max", 20);
        Clan clan = model.clanOf(c.self());
        if (clan == null) {
            List<ClanBadge> incoming = model.clans.stream().filter(k -> k.invites.contains(c.self()))
                    .map(SocialClient::badge).toList();
            return new SocialView.ClanView(false, false, false, true, false, false, null, ClanRole.MEMBER, max,
                    ClanAccess.INVITE, List.of(), List.of(), incoming);
        }
        ClanRole role = clan.members.get(c.self());
        List<SocialView.ClanMemberView> members = clan.members.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> e.getValue().ordinal()))
                .map(e -> new SocialView.ClanMemberView(person(c, e.getKey(), e.getKey(), PartyRole.MEMBER,
                        e.getValue() == ClanRole.LEADER, clan.members.size(),
                        clanPermissions(role, e.getValue(), e.getKey().equals(c.self()))), e.getValue()))
                .toList();
        List<SocialView.Person> invited = clan.invites.stream()
                .map(id -> person(c, id, id, PartyRole.MEMBER, false, clan.members.size(), Permissions.NONE))
                .toList();
        return new SocialView.ClanView(true, role != ClanRole.LEADER, role == ClanRole.LEADER, false,
                role.rank() >= ClanRole.MODERATOR.rank(), role.rank() >= ClanRole.CO_LEADER.rank(), badge(clan),
                role, max, clan.access, members, invited, List.of());
    }

    private List<SocialView.Setting> playerSettings(Context c) {
        SocialModel.Person self = model.person(c.self());
        return SocialModel.PLAYER_SETTINGS.entrySet().stream()
                .map(e -> setting(e.getKey(), self.setting(e.getKey()), e.getValue())).toList();
    }

    private static SocialView.Setting setting(String key, String value, List<String> options) {
        String next = options.get((options.indexOf(value) + 1) % options.size());
        return new SocialView.Setting(key, value, next, options);
    }

    /** A roster entry; a nicked stranger is shown masked under the nick, without skin and clan. */
    private SocialView.Person person(Context c, UUID id, UUID ref, PartyRole role, boolean leader, int size,
                                     Permissions permissions) {
        SocialModel.Person p = model.person(id);
        boolean self = id.equals(c.self());
        boolean friend = model.friends(c.self(), id);
        Optional<String> nick = self || friend ? Optional.empty() : nicks.shownNick(id);
        boolean masked = nick.isPresent();
        boolean on = online(c, p);
        return new SocialView.Person(masked ? SocialView.NOBODY : id, ref, nick.orElse(p.name), self, on, !masked,
                friend, masked, leader, on ? server(c, p) : null, role, masked ? null : badge(c, id), size,
                permissions);
    }

    private boolean online(Context c, SocialModel.Person p) {
        return c.here().contains(p.id) || (p.server != null && !p.server.isBlank());
    }

    private String server(Context c, SocialModel.Person p) {
        return c.here().contains(p.id) ? c.server() : p.server;
    }

    private ClanBadge badge(Context c, UUID id) {
        Clan clan = c.features().clans() ? model.clanOf(id) : null;
        return clan == null ? null : badge(clan);
    }

    private static ClanBadge badge(Clan clan) {
        return new ClanBadge(clan.id, clan.tag, clan.name, clan.color, clan.members.size());
    }

    private static UUID leader(Party party) {
        return party.members.entrySet().stream().filter(e -> e.getValue() == PartyRole.LEADER)
                .map(Map.Entry::getKey).findFirst().orElse(party.members.keySet().iterator().next());
    }

    private static int pages(int total) {
        return Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static <T> List<T> slice(List<T> all, int page) {
        return new ArrayList<>(all.subList(Math.min(all.size(), page * PAGE_SIZE),
                Math.min(all.size(), (page + 1) * PAGE_SIZE)));
    }

    // ------------------------------------------------------------------ rules

    private static boolean canInvite(Party party, UUID id) {
        return party.members.get(id) != PartyRole.MEMBER || "all".equals(party.setting("invite"));
    }

    private static Permissions partyPermissions(PartyRole viewer, PartyRole target, boolean self) {
        if (self) {
            return Permissions.NONE;
        }
        boolean lead = viewer == PartyRole.LEADER;
        return new Permissions(lead && target == PartyRole.MEMBER, lead && target == PartyRole.MODERATOR, lead,
                lead || (viewer == PartyRole.MODERATOR && target == PartyRole.MEMBER));
    }

    private static Permissions clanPermissions(ClanRole viewer, ClanRole target, boolean self) {
        if (self) {
            return Permissions.NONE;
        }
        int v = viewer.rank();
        int t = target.rank();
        boolean manages = v >= ClanRole.CO_LEADER.rank();
        return new Permissions(manages && t + 1 < v, manages && t > 0 && t < v, viewer == ClanRole.LEADER,
                v >= ClanRole.MODERATOR.rank() && t < v);
    }

    // ------------------------------------------------------------------ actions

    private boolean apply(Context c, String action, UUID target) {
        UUID self = c.self();
        return switch (action) {
            case "friend-accept" -> acceptFriend(self, target);
            case "friend-deny" -> model.requests.removeIf(r -> r.from().equals(target) && r.to().equals(self));
            case "friend-cancel" -> model.requests.removeIf(r -> r.from().equals(self) && r.to().equals(target));
            case "friend-remove" -> {
                boolean was = model.friends(self, target);
                model.unfriend(self, target);
                yield was;
            }
            case "friend-request", "friend-add" -> requestFriend(c, target);
            case "friend-jump" -> jump(c, target);
            case "party-invite" -> inviteToParty(self, target);
            case "party-accept" -> acceptParty(self, target);
            case "party-deny" -> {
                Party party = model.party(target);
                yield party != null && party.invites.remove(self);
            }
            case "party-kick" -> kickFromParty(self, target);
            case "party-promote" -> changePartyRole(self, target, PartyRole.MEMBER, PartyRole.MODERATOR);
            case "party-demote" -> changePartyRole(self, target, PartyRole.MODERATOR, PartyRole.MEMBER);
            case "party-transfer" -> transferParty(self, target);
            case "party-leave" -> leaveParty(self);
            case "party-disband" -> {
                Party party = model.partyOf(self);
                yield party != null && party.members.get(self) == PartyRole.LEADER && model.parties.remove(party);
            }
            case "party-warp" -> warp(c);
            case "clan-accept" -> acceptClan(self, target);
            case "clan-deny" -> {
                Clan clan = model.clan(target);
                yield clan != null && clan.invites.remove(self);
            }
            case "clan-kick" -> kickFromClan(self, target);
            case "clan-promote" -> rankInClan(self, target, true);
            case "clan-demote" -> rankInClan(self, target, false);
            case "clan-transfer" -> transferClan(self, target);
            case "clan-leave" -> {
                Clan clan = model.clanOf(self);
                yield clan != null && clan.members.get(self) != ClanRole.LEADER && clan.members.remove(self) != null;
            }
            case "clan-disband" -> {
                Clan clan = model.clanOf(self);
                yield clan != null && clan.members.get(self) == ClanRole.LEADER && model.clans.remove(clan);
            }
            default -> false;
        };
    }

    private boolean acceptFriend(UUID self, UUID from) {
        int limit = limit("friend-limit", 100);
        if (model.request(from, self) == null
                || model.friendsOf(self).size() >= limit || model.friendsOf(from).size() >= limit) {
            return false;
        }
        model.befriend(self, from);
        model.requests.removeIf(r -> (r.from().equals(self) && r.to().equals(from))
                || (r.from().equals(from) && r.to().equals(self)));
        return true;
    }

    private boolean requestFriend(Context c, UUID to) {
        UUID self = c.self();
        SocialModel.Person target = model.person(to);
        if (target == null || to.equals(self) || model.friends(self, to)) {
            return false;
        }
        if (model.request(to, self) != null) {
            return acceptFriend(self, to);
        }
        if (model.request(self, to) != null) {
            return true;
        }
        if ("nobody".equals(target.setting("requests"))) {
            return false;
        }
        long expires = model.requestExpiry > 0 ? c.now() + model.requestExpiry : 0L;
        model.requests.add(new SocialModel.Request(self, to, c.now(), expires));
        return true;
    }

    private boolean jump(Context c, UUID friend) {
        SocialModel.Person target = model.person(friend);
        if (target == null || !model.friends(c.self(), friend) || !online(c, target)
                || c.here().contains(friend) || !"on".equals(target.setting("jump"))) {
            return false;
        }
        proxy(c.name(), target.server);
        return true;
    }

    private boolean inviteToParty(UUID self, UUID target) {
        SocialModel.Person invited = model.person(target);
        if (invited == null || target.equals(self)) {
            return false;
        }
        String allowed = invited.setting("party-invites");
        if ("nobody".equals(allowed) || ("friends".equals(allowed) && !model.friends(self, target))) {
            return false;
        }
        Party party = model.partyOf(self);
        if (party != null && (!canInvite(party, self) || party.members.containsKey(target)
                || party.invites.contains(target)
                || party.members.size() + party.invites.size() >= limit("party-max", 8))) {
            return false;
        }
        if (party == null) {
            party = new Party(UUID.randomUUID());
            party.members.put(self, PartyRole.LEADER);
            model.parties.add(party);
        }
        party.invites.add(target);
        return true;
    }

    private boolean acceptParty(UUID self, UUID partyId) {
        Party party = model.party(partyId);
        if (party == null || !party.invites.contains(self) || model.partyOf(self) != null
                || party.members.size() >= limit("party-max", 8)) {
            return false;
        }
        party.invites.remove(self);
        party.members.put(self, PartyRole.MEMBER);
        return true;
    }

    private boolean kickFromParty(UUID self, UUID target) {
        Party party = model.partyOf(self);
        if (party == null || target.equals(self)) {
            return false;
        }
        PartyRole role = party.members.get(self);
        if (party.invites.contains(target)) {
            return role != PartyRole.MEMBER && party.invites.remove(target);
        }
        PartyRole other = party.members.get(target);
        return other != null && partyPermissions(role, other, false).kick() && party.members.remove(target) != null;
    }

    private boolean changePartyRole(UUID self, UUID target, PartyRole from, PartyRole to) {
        Party party = model.partyOf(self);
        if (party == null || party.members.get(self) != PartyRole.LEADER || party.members.get(target) != from) {
            return false;
        }
        party.members.put(target, to);
        return true;
    }

    private boolean transferParty(UUID self, UUID target) {
        Party party = model.partyOf(self);
        if (party == null || target.equals(self) || party.members.get(self) != PartyRole.LEADER
                || !party.members.containsKey(target)) {
            return false;
        }
        party.members.put(target, PartyRole.LEADER);
        party.members.put(self, PartyRole.MODERATOR);
        return true;
    }

    /** Leaving hands the lead to the first moderator, else the first member; an empty party ends. */
    private boolean leaveParty(UUID self) {
        Party party = model.partyOf(self);
        if (party == null) {
            return false;
        }
        PartyRole role = party.members.remove(self);
        if (party.members.isEmpty()) {
            model.parties.remove(party);
        } else if (role == PartyRole.LEADER) {
            party.members.entrySet().stream().min(Comparator.comparingInt(e -> e.getValue().ordinal()))
                    .ifPresent(e -> e.setValue(PartyRole.LEADER));
        }
        return true;
    }

    /** Every member online on another server would be sent to the leader's server (this one). */
    private boolean warp(Context c) {
        Party party = model.partyOf(c.self());
        if (party == null || party.members.get(c.self()) != PartyRole.LEADER) {
            return false;
        }
        party.members.keySet().stream().map(model::person)
                .filter(p -> !p.id.equals(c.self()) && online(c, p) && !c.here().contains(p.id))
                .forEach(p -> proxy(p.name, c.server()));
        return true;
    }

    private boolean acceptClan(UUID self, UUID clanId) {
        Clan clan = model.clan(clanId);
        if (clan == null || model.clanOf(self) != null
                || (!clan.invites.contains(self) && clan.access != ClanAccess.OPEN)
                || clan.members.size() >= limit("clan-max", 20)) {
            return false;
        }
        clan.invites.remove(self);
        clan.members.put(self, ClanRole.MEMBER);
        return true;
    }

    private boolean kickFromClan(UUID self, UUID target) {
        Clan clan = model.clanOf(self);
        if (clan == null || target.equals(self)) {
            return false;
        }
        ClanRole role = clan.members.get(self);
        if (clan.invites.contains(target)) {
            return role.rank() >= ClanRole.MODERATOR.rank() && clan.invites.remove(target);
        }
        ClanRole other = clan.members.get(target);
        return other != null && clanPermissions(role, other, false).kick() && clan.members.remove(target) != null;
    }

    private boolean rankInClan(UUID self, UUID target, boolean up) {
        Clan clan = model.clanOf(self);
        ClanRole other = clan == null ? null : clan.members.get(target);
        if (other == null) {
            return false;
        }
        Permissions allowed = clanPermissions(clan.members.get(self), other, target.equals(self));
        if (up ? !allowed.promote() : !allowed.demote()) {
            return false;
        }
        clan.members.put(target, up ? other.above() : other.below());
        return true;
    }

    private boolean transferClan(UUID self, UUID target) {
        Clan clan = model.clanOf(self);
        if (clan == null || target.equals(self) || clan.members.get(self) != ClanRole.LEADER
                || !clan.members.containsKey(target)) {
            return false;
        }
        clan.members.put(target, ClanRole.LEADER);
        clan.members.put(self, ClanRole.CO_LEADER);
        return true;
    }
}
