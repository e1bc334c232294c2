/*
 * Stand-in for TorvarenCore (small working replacement): the in-memory data of the proxy's
 * friends, party and clan module, seeded from plugins/TorvarenCore/social.yml.
 *
 * social.yml (players are named; a name not under players is added with its offline uuid):
 *   players:        <name>: {uuid: optional, server: <online there>, last-seen: <time>,
 *                   settings: {<key>: <value>}}   (no server = offline unless on this server)
 *   friends:        <name>: [<name>, ...]          (friendships, both ways)
 *   requests:       - {from: <name>, to: <name>, at: <time>, expires-in: <span>, 0 = never}
 *   parties:        - {leader: <name>, members: {<name>: moderator|member}, invites: [<name>],
 *                   settings: {invite: moderators|all, access: closed|open, follow: on|off, chat: on|off}}
 *   clans:          - {name, tag, color: <colour name or #RRGGBB>, access: open|invite|closed,
 *                   members: {<name>: leader|co-leader|moderator|member}, invites: [<name>]}
 * A time is epoch milliseconds or a span before start-up ("45s", "30m", "2h", "3d").
 * Player settings: requests all|nobody, notifications on|off, jump on|off,
 * party-invites / clan-invites / messages all|friends|nobody (the first option is the default).
 */
package net.torvaren.core.social;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.torvaren.api.social.ClanAccess;
import net.torvaren.api.social.ClanRole;
import net.torvaren.api.social.PartyRole;
import net.torvaren.core.ModulesModule;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.BasicConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;

/** The social data; every access holds the model's lock. */
@Singleton
public final class SocialModel {

    /** The player settings with their options, the first one being the default. */
    static final Map<String, List<String>> PLAYER_SETTINGS = new LinkedHashMap<>();
    /** The party settings with their options, the first one being the default. */
    static final Map<String, List<String>> PARTY_SETTINGS = new LinkedHashMap<>();

    static {
        PLAYER_SETTINGS.put("requests", List.of("all", "nobody"));
        PLAYER_SETTINGS.put("notifications", List.of("on", "off"));
        PLAYER_SETTINGS.put("jump", List.of("on", "off"));
        PLAYER_SETTINGS.put("party-invites", List.of("all", "friends", "nobody"));
        PLAYER_SETTINGS.put("clan-invites", List.of("all", "friends", "nobody"));
        PLAYER_SETTINGS.put("messages", List.of("all", "friends", "nobody"));
        PARTY_SETTINGS.put("invite", List.of("moderators", "all"));
        PARTY_SETTINGS.put("access", List.of("closed", "open"));
        PARTY_SETTINGS.put("follow", List.of("on", "off"));
        PARTY_SETTINGS.put("chat", List.of("on", "off"));
    }

    static final class Person {
        final UUID id;
        String name;
        String server;
        long lastSeen;
        final Map<String, String> settings = new HashMap<>();

        Person(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        String setting(String key) {
            return settings.getOrDefault(key, PLAYER_SETTINGS.get(key).getFirst());
        }
    }

    record Request(UUID from, UUID to, long at, long expires) {
    }

    static final class Party {
        final UUID id;
        final Map<UUID, PartyRole> members = new LinkedHashMap<>();
        final Set<UUID> invites = new LinkedHashSet<>();
        final Map<String, String> settings = new HashMap<>();

        Party(UUID id) {
            this.id = id;
        }

        String setting(String key) {
            return settings.getOrDefault(key, PARTY_SETTINGS.get(key).getFirst());
        }
    }

    static final class Clan {
        final UUID id;
        final String name;
        final String tag;
        final String color;
        ClanAccess access = ClanAccess.INVITE;
        final Map<UUID, ClanRole> members = new LinkedHashMap<>();
        final Set<UUID> invites = new LinkedHashSet<>();

        Clan(UUID id, String name, String tag, String color) {
            this.id = id;
            this.name = name;
            this.tag = tag;
            this.color = color;
        }
    }

    final Map<UUID, Person> people = new LinkedHashMap<>();
    final Map<UUID, Set<UUID>> friends = new HashMap<>();
    final List<Request> requests = new ArrayList<>();
    final List<Party> parties = new ArrayList<>();
    final List<Clan> clans = new ArrayList<>();
    /** How long a new friend request lasts, in milliseconds. */
    final long requestExpiry;

    @Inject
    public SocialModel(JavaPlugin plugin, CoreConfig config) {
        this.requestExpiry = config.node("social", "request-expiry-hours").getLong(168L) * 3_600_000L;
        load(ModulesModule.seed(plugin, "social.yml", "/net/torvaren/core/social/social.yml"));
    }

    private void load(ConfigurationNode root) {
        long now = System.currentTimeMillis();
        root.node("players").childrenMap().forEach((key, entry) -> {
            Person person = person(String.valueOf(key), entry);
            person.server = entry.node("server").getString();
            person.lastSeen = ModulesModule.time(entry.node("last-seen"), now, now);
            entry.node("settings").childrenMap().forEach((setting, value) -> {
                String text = value(value);
                if (PLAYER_SETTINGS.getOrDefault(String.valueOf(setting), List.of()).contains(text)) {
                    person.settings.put(String.valueOf(setting), text);
                }
            });
        });
        root.node("friends").childrenMap().forEach((key, list) -> {
            UUID one = named(String.valueOf(key)).id;
            list.childrenList().forEach(other -> befriend(one, named(other.getString("")).id));
        });
        for (ConfigurationNode entry : root.node("requests").childrenList()) {
            long at = ModulesModule.time(entry.node("at"), now, now);
            String expires = entry.node("expires-in").getString("").trim();
            long span = expires.isEmpty() ? requestExpiry : ModulesModule.span(expires, 0L);
            requests.add(new Request(named(entry.node("from").getString("")).id,
                    named(entry.node("to").getString("")).id, at, span > 0 ? at + span : 0L));
        }
        for (ConfigurationNode entry : root.node("parties").childrenList()) {
            String leaderName = entry.node("leader").getString("");
            Party party = new Party(UUID.nameUUIDFromBytes(("party:" + leaderName).getBytes(StandardCharsets.UTF_8)));
            party.members.put(named(leaderName).id, PartyRole.LEADER);
            entry.node("members").childrenMap().forEach((name, role) ->
                    party.members.putIfAbsent(named(String.valueOf(name)).id,
                            PartyRole.byId(role.getString("member")) == PartyRole.MODERATOR
                                    ? PartyRole.MODERATOR : PartyRole.MEMBER));
            entry.node("invites").childrenList().forEach(name -> party.invites.add(named(name.getString("")).id));
            entry.node("settings").childrenMap().forEach((setting, value) -> {
                String text = value(value);
                if (PARTY_SETTINGS.getOrDefault(String.valueOf(setting), List.of()).contains(text)) {
                    party.settings.put(String.valueOf(setting), text);
                }
            });
            parties.add(party);
        }
        for (ConfigurationNode entry : root.node("clans").childrenList()) {
            String name = entry.node("name").getString("Clan");
            Clan clan = new Clan(UUID.nameUUIDFromBytes(("clan:" + name).getBytes(StandardCharsets.UTF_8)), name,
                    entry.node("tag").getString(name.substring(0, Math.min(4, name.length())).toUpperCase(Locale.ROOT)),
                    entry.node("color").getString("gray"));
            clan.access = ClanAccess.byId(entry.node("access").getString("invite"));
            entry.node("members").childrenMap().forEach((member, role) ->
                    clan.members.put(named(String.valueOf(member)).id, ClanRole.byId(role.getString("member"))));
            entry.node("invites").childrenList().forEach(invite -> clan.invites.add(named(invite.getString("")).id));
            clans.add(clan);
        }
    }

    /** YAML reads on/off as booleans; they are kept as the words here. */
    private static String value(ConfigurationNode node) {
        Object raw = node.raw();
        if (raw instanceof Boolean flag) {
            return flag ? "on" : "off";
        }
        return String.valueOf(raw).toLowerCase(Locale.ROOT);
    }

    private Person person(String name, ConfigurationNode entry) {
        UUID id = ModulesModule.playerId(name, entry);
        return people.computeIfAbsent(id, key -> new Person(key, name));
    }

    private Person named(String name) {
        for (Person person : people.values()) {
            if (person.name.equalsIgnoreCase(name)) {
                return person;
            }
        }
        return person(name, BasicConfigurationNode.root());
    }

    /** The person with this uuid, added under the given name when unknown. */
    Person register(UUID id, String name) {
        Person person = people.computeIfAbsent(id, key -> new Person(key, name));
        person.name = name;
        return person;
    }

    Person person(UUID id) {
        return people.get(id);
    }

    String name(UUID id) {
        Person person = people.get(id);
        return person == null ? id.toString().substring(0, 8) : person.name;
    }

    Set<UUID> friendsOf(UUID id) {
        return friends.getOrDefault(id, Set.of());
    }

    boolean friends(UUID one, UUID other) {
        return friendsOf(one).contains(other);
    }

    void befriend(UUID one, UUID other) {
        if (!one.equals(other)) {
            friends.computeIfAbsent(one, key -> new LinkedHashSet<>()).add(other);
            friends.computeIfAbsent(other, key -> new LinkedHashSet<>()).add(one);
        }
    }

    void unfriend(UUID one, UUID other) {
        friends.getOrDefault(one, new HashSet<>()).remove(other);
        friends.getOrDefault(other, new HashSet<>()).remove(one);
    }

    /** The open request from one to the other, dropping run-out requests first. */
    Request request(UUID from, UUID to) {
        prune();
        return requests.stream().filter(r -> r.from().equals(from) && r.to().equals(to)).findFirst().orElse(null);
    }

    void prune() {
        long now = System.currentTimeMillis();
        requests.removeIf(r -> r.expires() > 0L && r.expires() < now);
    }

    Party partyOf(UUID id) {
        return parties.stream().filter(p -> p.members.containsKey(id)).findFirst().orElse(null);
    }

    Party party(UUID partyId) {
        return parties.stream().filter(p -> p.id.equals(partyId)).findFirst().orElse(null);
    }

    Clan clanOf(UUID id) {
        return clans.stream().filter(c -> c.members.containsKey(id)).findFirst().orElse(null);
    }

    Clan clan(UUID clanId) {
        return clans.stream().filter(c -> c.id.equals(clanId)).findFirst().orElse(null);
    }
}
