/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.social;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.torvaren.api.social.ClanAccess;
import net.torvaren.api.social.ClanRole;
import net.torvaren.api.social.PartyRole;

/**
 * One snapshot of a player's social data as the proxy would answer it: the feature flags, the
 * request count, and the section of the view that was asked for (the others are null; settings is
 * empty unless asked for).
 */
public record SocialView(Features features, Set<String> options, Counts counts, FriendPage friends,
                         Requests requests, PartyView party, ClanView clan, Candidates candidates,
                         List<Setting> settings) {

    /** The uuid standing for "no real player" (a masked person, a head without skin). */
    public static final UUID NOBODY = new UUID(0L, 0L);

    /** Whether the feature is on and its option ("friends"/"jump", "clans"/"settings") allowed. */
    public boolean enabled(String feature, String option) {
        boolean on = switch (feature) {
            case "friends" -> features.friends();
            case "party" -> features.party();
            case "clans" -> features.clans();
            case "settings" -> features.settings();
            default -> false;
        };
        return on && options.contains(feature + "." + option);
    }

    public record Features(boolean friends, boolean party, boolean clans, boolean settings) {
    }

    public record Counts(int requests) {
    }

    public record FriendPage(int online, int total, int limit, int page, int pages, boolean canInvite,
                             List<Friend> entries) {
    }

    public record Friend(UUID uuid, String name, boolean online, String server, long lastSeen,
                         ClanBadge clan, boolean jump) {
    }

    public record Requests(int incomingTotal, List<Request> incoming, List<Request> outgoing) {
    }

    /** A friend request; expires is 0 when it never runs out. */
    public record Request(UUID uuid, String name, long at, long expires) {
    }

    public record PartyView(boolean inParty, boolean canInvite, boolean friendsEnabled, boolean canWarp,
                            boolean canDisband, boolean canRevoke, boolean canSettings, int max,
                            PartyRole role, List<Person> members, List<Person> invited,
                            List<Person> incoming, List<Setting> settings) {
    }

    /**
     * Someone in a roster or an invite. ref is what an action on them targets: their uuid, or for
     * an incoming party invite the inviting party's id. size is the size of their party or clan.
     */
    public record Person(UUID uuid, UUID ref, String name, boolean self, boolean online, boolean showSkin,
                         boolean friend, boolean masked, boolean leader, String server, PartyRole role,
                         ClanBadge clan, int size, Permissions permissions) {
    }

    public record Permissions(boolean promote, boolean demote, boolean transfer, boolean kick) {

        public static final Permissions NONE = new Permissions(false, false, false, false);
    }

    public record ClanView(boolean inClan, boolean canLeave, boolean canDisband, boolean canCreate,
                           boolean canInvite, boolean canSettings, ClanBadge badge, ClanRole role, int max,
                           ClanAccess access, List<ClanMemberView> members, List<Person> invited,
                           List<ClanBadge> incoming) {
    }

    public record ClanMemberView(Person person, ClanRole role) {
    }

    /** A clan as shown next to a name: tag and colour (a colour name or #RRGGBB) as stored. */
    public record ClanBadge(UUID id, String tag, String name, String color, int size) {
    }

    public record Setting(String key, String value, String next, List<String> options) {
    }

    public record Candidates(List<Candidate> entries, int page, int pages) {
    }

    public record Candidate(UUID uuid, String name, String server) {
    }
}
