/*
 * Keeps lobby setup and lobby enter/leave events in step with whether a player is in a lobby
 * world. On join it may first teleport the player to the join spawn, then either strips lobby
 * items or sets the player up, publishes an enter event and may queue a welcome title. World
 * changes run setup only when the lobby boundary is crossed but publish an event for each lobby
 * side. Quitting publishes a leave event only from a lobby world, while hider and build-mode state
 * are cleared for every quitting player.
 */
package net.torvaren.lobby.listener;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Duration;
import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;
import net.torvaren.api.event.EventBus;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.network.ArrivalTracker;
import net.torvaren.lobby.api.LobbyEnteredEvent;
import net.torvaren.lobby.api.LobbyLeftEvent;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.player.LobbyPlayerSetup;
import net.torvaren.lobby.player.PlayerHiderService;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sets players up when they enter the lobby, clears them when they leave it
 * and shows a short welcome title. It listens both to join/quit and to world
 * changes, publishing lobby enter/leave events for each.
 */
@Singleton
public final class JoinListener implements Listener {

    /**
     * Welcome title timing: fade in over 0.4 s, hold for 2.6 s, fade out over 0.6 s, 3.6 s in all.
     */
    private static final Duration TITLE_FADE_IN = Duration.ofMillis(400);
    private static final Duration TITLE_STAY = Duration.ofMillis(2600);
    private static final Duration TITLE_FADE_OUT = Duration.ofMillis(600);

    private final LobbyWorlds worlds;
    private final LobbyDirectory lobbies;
    private final LobbyPlayerSetup setup;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final BuildModeService buildMode;
    private final PlayerHiderService hider;
    private final LobbySettings settings;
    private final ArrivalTracker arrivals;
    private final EventBus events;

    /** Dependencies are wired by Guice. */
    @Inject
    public JoinListener(LobbyWorlds worlds, LobbyDirectory lobbies, LobbyPlayerSetup setup,
                        LocaleService locale, ProfileService profiles,
                        BuildModeService buildMode, PlayerHiderService hider,
                        LobbySettings settings, ArrivalTracker arrivals, EventBus events) {
        this.worlds = worlds;
        this.lobbies = lobbies;
        this.setup = setup;
        this.locale = locale;
        this.profiles = profiles;
        this.buildMode = buildMode;
        this.hider = hider;
        this.settings = settings;
        this.arrivals = arrivals;
        this.events = events;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Captured before any teleport or setup so that welcome can later pick the first-join
        // message keys.
        boolean first = !player.hasPlayedBefore();
        // Sampled before the spawn teleport, so setup.enter learns whether the player logged in
        // inside a lobby world; the check below uses the world after any teleport instead.
        boolean inLobbyWorld = worlds.isLobbyWorld(player.getWorld());

        // Optionally move the player to the join spawn before setting them up.
        if (settings.enabled("spawn-on-join")) {
            lobbies.joinSpawn(player).ifPresent(player::teleport);
        }

        // A player who is outside a lobby world after the optional teleport only has items
        // removed, with no enter event and no title.
        if (!worlds.isLobbyWorld(player.getWorld())) {
            setup.removeItems(player);
            return;
        }
        setup.enter(player, inLobbyWorld);
        // On join the third argument is left empty, whereas world changes pass the origin world
        // name there.
        events.publish(new LobbyEnteredEvent(player.getUniqueId(), player.getWorld().getName(), "",
            LobbyEnteredEvent.Cause.JOIN));
        if (settings.enabled("join-title")) {
            // The title is shown only when the tracker's callback reports an empty previous value;
            // with any value present, or with join-title off, nothing is shown.
            arrivals.whenKnown(player, previous -> {
                if (previous.isEmpty()) welcome(player, first);
            });
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // getFrom is the world the player just left, while getPlayer().getWorld() is already the
        // new world.
        boolean wasLobby = worlds.isLobbyWorld(event.getFrom());
        boolean isLobby = worlds.isLobbyWorld(player.getWorld());
        // Setup runs only when the boundary is crossed, so a lobby-to-lobby move does not repeat
        // enter or leave; false is passed because the player came from a non-lobby world.
        if (isLobby && !wasLobby) {
            setup.enter(player, false);
        } else if (wasLobby && !isLobby) {
            setup.leave(player);
        }
        // Lobby-to-lobby changes publish both a leave and an enter event.
        String from = event.getFrom().getName();
        String to = player.getWorld().getName();
        if (wasLobby) {
            events.publish(new LobbyLeftEvent(player.getUniqueId(), from, to, LobbyLeftEvent.Cause.WORLD_CHANGE));
        }
        if (isLobby) {
            events.publish(new LobbyEnteredEvent(player.getUniqueId(), to, from, LobbyEnteredEvent.Cause.WORLD_CHANGE));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The world is checked as the player quits, so quitting from a non-lobby world publishes
        // no leave event.
        if (worlds.isLobbyWorld(event.getPlayer().getWorld())) {
            events.publish(new LobbyLeftEvent(event.getPlayer().getUniqueId(),
                event.getPlayer().getWorld().getName(), "", LobbyLeftEvent.Cause.QUIT));
        }
        // Cleared whatever the world, since hidden-player and build-mode state is kept per player
        // and would otherwise outlive the session.
        hider.clear(event.getPlayer());
        buildMode.clear(event.getPlayer().getUniqueId());
    }

    /** Shows the arrival title and plays a chime. */
    private void welcome(Player player, boolean first) {
        // The locale is resolved for each call from the player and their profile rather than
        // cached.
        Locale playerLocale = PlayerLocales.of(player, profiles);
        // An unparsed placeholder inserts the player name as literal text, so MiniMessage tags
        // inside a name are not interpreted.
        TagResolver name = Placeholder.unparsed("player", player.getName());
        Component title = locale.render(first ? "lobby.join.first-title" : "lobby.join.title",
            playerLocale, name);
        Component subtitle = locale.render(first ? "lobby.join.first-subtitle" : "lobby.join.subtitle",
            playerLocale, name);
        player.showTitle(Title.title(title, subtitle, Title.Times.times(TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT)));
        // Chime at volume 0.6 and pitch 1.3, emitted from the player.
        player.playSound(Sound.sound(Key.key("block.amethyst_block.chime"), Sound.Source.MASTER, 0.6F, 1.3F),
            Sound.Emitter.self());
    }
}
