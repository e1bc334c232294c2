/*
 * Carries out every lobby move by choosing between a local teleport and a request to the network
 * queue. travel and premium check, in order, whether the player is already at the target, whether
 * they may enter it and, for server targets, whether it is reachable. teleport handles world
 * targets on this server. The connect overloads and playGroup hand server and group moves to the
 * queueing connector, whose results complete later and are moved back onto the main thread before
 * arrived reports them. Each refusal pairs a localized message with the DENY sound, and each
 * successful move plays TELEPORT. The player's locale is looked up again on every call.
 */
package net.torvaren.lobby.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.queue.QueueResult;
import net.torvaren.api.queue.QueueStatus;
import net.torvaren.api.queue.QueueTarget;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.WorldLobby;
import net.torvaren.lobby.server.ServerConnector;
import net.torvaren.lobby.world.LobbyWorlds;
import net.torvaren.shared.status.QueueingConnector;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Carries out every lobby move — selector clicks, navigator picks, world spawns, group quick
 * play and the premium warp. It answers a target it cannot serve (already here, locked,
 * unreachable) with a message, plays a deny sound where it refuses, and only then sends the
 * player on.
 */
@Singleton
public final class LobbyTravel {

    /**
     * Played from the player's own position after every successful teleport or connect.
     */
    private static final Sound TELEPORT = Sound.sound(Key.key("entity.enderman.teleport"),
            Sound.Source.MASTER, 0.7f, 1.2f);
    /**
     * Played only through deny, always together with a refusal message.
     */
    private static final Sound DENY = Sound.sound(Key.key("block.note_block.bass"),
            Sound.Source.MASTER, 0.6f, 0.7f);

    private final LobbyPlugin plugin;
    private final LobbyDirectory lobbies;
    private final LobbyWorlds worlds;
    private final ServerConnector connector;
    private final QueueingConnector network;
    private final ServerDirectory directory;
    private final LocaleService locale;
    private final ProfileService profiles;

    @Inject
    public LobbyTravel(LobbyPlugin plugin,
                       LobbyDirectory lobbies,
                       LobbyWorlds worlds,
                       ServerConnector connector,
                       QueueingConnector network,
                       ServerDirectory directory,
                       LocaleService locale,
                       ProfileService profiles) {
        this.plugin = plugin;
        this.lobbies = lobbies;
        this.worlds = worlds;
        this.connector = connector;
        this.network = network;
        this.directory = directory;
        this.locale = locale;
        this.profiles = profiles;
    }

    /** Moves the player to the lobby the target names, refusing with feedback when it cannot. */
    public void travel(Player player, LobbyTarget target) {
        Locale playerLocale = PlayerLocales.of(player, profiles);
        Component name = name(target);

        // This check runs first, so a player already in the target lobby gets a quiet action-bar
        // note with no deny sound, even if they would fail the permission check.
        if (lobbies.isCurrent(player, target)) {
            player.sendActionBar(locale.render("lobby.selector.already-here", playerLocale,
                    Placeholder.component("lobby", name)));
            return;
        }

        // A permission refusal goes to chat rather than the action bar and plays the deny sound.
        if (!lobbies.permitted(player, target)) {
            player.sendMessage(locale.render("lobby.selector.no-permission", playerLocale,
                    Placeholder.component("lobby", name)));
            deny(player);
            return;
        }

        // The switch has no default, so LobbyTarget may permit only these two types; a new target
        // type stops this switch from compiling until it is handled here.
        switch (target) {
            case LobbyTarget.WorldTarget world -> teleport(player, world.lobby());
            case LobbyTarget.ServerTarget server -> {
                // Only server targets are checked for reachability here; world targets are checked
                // for a spawn inside teleport.
                if (!lobbies.reachable(server.server())) {
                    player.sendMessage(locale.render("lobby.selector.unreachable", playerLocale,
                            Placeholder.component("lobby", name)));
                    deny(player);
                    return;
                }

                // The outcome of the queued move is reported later by arrived, not here.
                connect(player, server.server());
            }
        }
    }

    /** Sends the player to the lobby world's spawn. */
    public void teleport(Player player, WorldLobby lobby) {
        Locale playerLocale = PlayerLocales.of(player, profiles);
        Component name = locale.format(lobby.displayName());
        // If the spawn is empty, the move ends with a message and the deny sound, and the player
        // stays where they are.
        Optional<Location> spawn = worlds.spawn(lobby.world());

        if (spawn.isEmpty()) {
            player.sendMessage(locale.render("lobby.selector.no-spawn", playerLocale,
                    Placeholder.component("lobby", name)));
            deny(player);
            return;
        }

        // The sound and message come after the teleport, so they reach the player at the
        // destination.
        player.teleport(spawn.get());
        player.playSound(TELEPORT, Sound.Emitter.self());
        player.sendMessage(locale.render("lobby.selector.teleported", playerLocale,
                Placeholder.component("lobby", name)));
    }

    /**
     * Sends the player to a backend server through the network queue, reporting the result on
     * the main thread once it arrives.
     */
    public void connect(Player player, NetworkServer server) {
        // The queue's future may complete off the main thread, so runTask moves the report back
        // onto the server thread before arrived touches the player. The server name is passed as
        // the fallback in case the result reports no server.
        network.travel(player.getUniqueId(), QueueTarget.server(server.name()))
                .thenAccept(result -> plugin.getServer().getScheduler()
                .runTask(plugin, () -> arrived(player, server.name(), result)));
    }

    /** Sends the player to a server by name, resolving it against the directory when present. */
    public void connect(Player player, String serverName) {
        Optional<NetworkServer> known = directory.byName(serverName);

        // Known servers go through the queue, with its checks and delayed report. Unknown names
        // skip the queue entirely.
        if (known.isPresent()) {
            connect(player, known.get());
            return;
        }

        // A server the directory does not know still gets a direct connect request.
        Locale playerLocale = PlayerLocales.of(player, profiles);
        player.sendMessage(locale.render("lobby.navigator.connecting", playerLocale,
                Placeholder.unparsed("server", serverName)));
        player.playSound(TELEPORT, Sound.Emitter.self());
        // This path gets no result back, so the connecting message and sound are sent before the
        // request and not on arrival, and no refusal can follow.
        connector.connect(player, serverName);
    }

    /** Quick-play into a group from the server picker, landing on the server the queue chose. */
    public void playGroup(Player player, String group) {
        // The queue chooses a server within the group, so the target server is known only once the
        // result arrives.
        network.travel(player.getUniqueId(), QueueTarget.group(group))
                .thenAccept(result -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // The online check covers a player who logged out while the queue answered. A
                    // waiting result means the player is only queued, so nothing is shown yet.
                    if (!player.isOnline() || result.waiting()
                            || result.status() == QueueStatus.NOT_LEADER) return; // its leader opens it

                    // A result that is neither waiting, sent nor already there means no server in
                    // the group took the player. Handling it here shows play.no-server with the
                    // group name, in place of the unreachable message arrived would give.
                    if (!result.sent() && result.status() != QueueStatus.ALREADY_THERE) {
                        player.sendMessage(locale.render("play.no-server",
                                PlayerLocales.of(player, profiles),
                                Placeholder.unparsed("group", group)));
                        deny(player);
                        return;
                    }

                    // The placement reports the server it chose, and arrived gives an already-there
                    // result its quiet note; the group name is the fallback when none is reported.
                    arrived(player, result.server().orElse(group), result);
                }));
    }

    /** Reports an in-lobby queue result to the player: already there, unreachable, or connecting. */
    private void arrived(Player player, String fallback, QueueResult result) {
        // connect(Player, NetworkServer) reaches this method without any guard of its own, so the
        // same checks as playGroup's are repeated here.
        if (!player.isOnline() || result.waiting()
                || result.status() == QueueStatus.NOT_LEADER) return; // its leader reports

        Locale playerLocale = PlayerLocales.of(player, profiles);

        // ALREADY_THERE is checked before sent, so it produces only an action-bar note and no deny
        // sound.
        if (result.status() == QueueStatus.ALREADY_THERE) {
            player.sendActionBar(locale.render("lobby.navigator.already-here", playerLocale));
            return;
        }

        // The server named in the result wins over the fallback. The directory's display name is
        // shown when the name is known; otherwise the raw name is shown as plain text.
        String name = result.server().orElse(fallback);
        Component shown = directory.byName(name)
                .map(server -> locale.format(server.displayName()))
                .orElseGet(() -> Component.text(name));

        if (!result.sent()) {
            player.sendMessage(locale.render("lobby.selector.unreachable", playerLocale,
                    Placeholder.component("lobby", shown)));
            deny(player);
            return;
        }

        // No transfer call is made here; on a sent result the player is only told and given the
        // sound.
        player.sendMessage(locale.render("lobby.navigator.connecting", playerLocale,
                Placeholder.component("server", shown)));
        player.playSound(TELEPORT, Sound.Emitter.self());
    }

    /** Warps the player to the premium lobby, if there is one they may enter. */
    public void premium(Player player) {
        Locale playerLocale = PlayerLocales.of(player, profiles);
        // An empty result means there is no premium lobby for this player, which is answered with
        // the deny sound.
        Optional<LobbyTarget> target = lobbies.premium(player);

        if (target.isEmpty()) {
            player.sendMessage(locale.render("lobby.premium.none", playerLocale));
            deny(player);
            return;
        }

        // These checks mirror travel's but use premium-specific messages. Once they pass, travel's
        // own identical checks pass as well and it goes straight on to the move.
        if (lobbies.isCurrent(player, target.get())) {
            player.sendActionBar(locale.render("lobby.premium.already-here", playerLocale));
            return;
        }

        if (!lobbies.permitted(player, target.get())) {
            player.sendMessage(locale.render("lobby.premium.locked", playerLocale));
            deny(player);
            return;
        }

        travel(player, target.get());
    }

    /** A lobby's display name, formatted for chat and action bars. */
    public Component name(LobbyTarget target) {
        return locale.format(target.displayName());
    }

    /** Plays the error blip for a refused action. */
    public void deny(Player player) {
        // Uses the same self emitter as TELEPORT, so only the refused player's position is the
        // source.
        player.playSound(DENY, Sound.Emitter.self());
    }
}
