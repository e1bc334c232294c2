/*
 * Runs the silent-lobby toggle. After a configurable permission check and a three-second cooldown
 * per player, it flips the player's silent flag in the shared LobbyVisibility, then updates their
 * item, shows an action-bar message and starts a short particle spiral. The spiral is a repeating
 * scheduler task kept per player in a map, so a new toggle, end or quit cancels the one already
 * running. While a player is silent, the chat listener strips them from other senders' audiences.
 * Quitting drops the silent flag, the cooldown and any running effect.
 */
package net.torvaren.lobby.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.item.LobbyItems;
import net.torvaren.lobby.util.CooldownTracker;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * The silent-lobby toggle: a silent player sees no one else and is seen by
 * no one, and other players' chat is kept from them. See
 * {@link LobbyVisibility} for the hiding half.
 */
@Singleton
public final class SilentLobbyService implements Listener {

    private static final Duration TOGGLE_COOLDOWN = Duration.ofSeconds(3);

    /**
     * Last frame index of the spiral. The task draws frames 0 through 18, one per server tick, and
     * cancels itself on the run after that.
     */
    private static final int EFFECT_TICKS = 18;
    private static final int RING_POINTS = 28;
    /**
     * Height in blocks above the player's feet that the spiral climbs to when turning on, or falls
     * from when turning off. The closing ring for on is also drawn at this height.
     */
    private static final double HEIGHT = 2.2;

    private static final Sound ON_START = Sound.sound(Key.key("block.beacon.activate"),
            Sound.Source.MASTER, 0.5f, 1.6f);
    private static final Sound ON_END = Sound.sound(Key.key("block.amethyst_block.chime"),
            Sound.Source.MASTER, 0.9f, 1.5f);
    private static final Sound OFF_START = Sound.sound(Key.key("block.beacon.deactivate"),
            Sound.Source.MASTER, 0.5f, 1.6f);
    private static final Sound OFF_END = Sound.sound(Key.key("block.amethyst_block.chime"),
            Sound.Source.MASTER, 0.9f, 0.9f);

    private final LobbyPlugin plugin;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final LobbyItems items;
    private final LobbyVisibility visibility;
    private final LobbySettings settings;
    private final CooldownTracker cooldown = new CooldownTracker(TOGGLE_COOLDOWN);
    /**
     * Holds at most one running effect task per player: play replaces the entry and stopEffect
     * removes it.
     */
    private final Map<UUID, BukkitTask> effects = new ConcurrentHashMap<>();

    @Inject
    public SilentLobbyService(LobbyPlugin plugin,
                              LocaleService locale,
                              ProfileService profiles,
                              LobbyItems items,
                              LobbyVisibility visibility,
                              LobbySettings settings) {
        this.plugin = plugin;
        this.locale = locale;
        this.profiles = profiles;
        this.items = items;
        this.visibility = visibility;
        this.settings = settings;
    }

    /** Whether {@code player} is currently in silent mode. */
    public boolean silent(Player player) {
        return visibility.silent(player.getUniqueId());
    }

    /**
     * Toggles {@code player}'s silent-lobby state after the permission and
     * cooldown checks, then plays the spiral effect.
     */
    public void toggle(Player player) {
        Locale playerLocale = PlayerLocales.of(player, profiles);

        // An empty permission string in the item settings means anyone may toggle.
        String permission = settings.item("silent-lobby").permission();
        if (!permission.isEmpty() && !player.hasPermission(permission)) {
            player.sendMessage(locale.render("general.no-permission", playerLocale));
            return;
        }

        long now = System.currentTimeMillis();
        if (!cooldown.tryUse(player.getUniqueId(), now)) {
            // Rounded up to whole seconds, as in the hider, so 1 ms left still shows 1.
            long seconds = (cooldown.remainingMillis(player.getUniqueId(), now) + 999L) / 1000L;
            player.sendActionBar(locale.render("lobby.silent.cooldown", playerLocale,
                    Placeholder.unparsed("seconds", String.valueOf(seconds))));
            return;
        }

        // Visibility is set first, which refreshes show and hide against all online players. Only
        // then do the item and the message reflect the new state.
        boolean on = !visibility.silent(player.getUniqueId());
        visibility.silent(player, on);
        items.refreshSilent(player, on);
        player.sendActionBar(locale.render(on ? "lobby.silent.on" : "lobby.silent.off", playerLocale));
        play(player, on);
    }

    /**
     * Ends {@code player}'s silent state, re-showing them if it was set and
     * stopping any running effect.
     */
    public void end(Player player) {
        // Refreshes only when a silent flag was actually removed, so a player who was never silent
        // causes no visibility pass.
        if (visibility.forgetSilent(player.getUniqueId())) {
            visibility.refresh(player);
        }
        stopEffect(player.getUniqueId());
    }

    /**
     * A joining player gets the full visibility recompute, see
     * {@link LobbyVisibility#refresh}.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        visibility.refresh(event.getPlayer());
    }

    /**
     * Runs at MONITOR, after handlers at lower priorities. The silent flag is dropped here without
     * a refresh pass.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        visibility.forgetSilent(uuid);
        cooldown.clear(uuid);
        stopEffect(uuid);
    }

    /**
     * Drops every silent viewer other than the sender from this message's
     * audience.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // Non-player viewers are kept, and the sender still sees their own message even while
        // silent. Every other silent player is removed from the audience.
        UUID sender = event.getPlayer().getUniqueId();
        event.viewers().removeIf(viewer -> viewer instanceof Player p
                && !p.getUniqueId().equals(sender)
                && visibility.silent(p.getUniqueId()));
    }

    private void play(Player player, boolean on) {
        // Cancelling any running spiral first keeps one task per player when toggles come back to
        // back.
        stopEffect(player.getUniqueId());
        player.playSound(on ? ON_START : OFF_START, Sound.Emitter.self());
        // A single-element array so the lambda can advance the frame counter across runs.
        final int[] tick = {0};
        // Starts with no delay and repeats every tick. The player going offline also ends the task
        // early.
        BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline() || tick[0] > EFFECT_TICKS) {
                stopEffect(player.getUniqueId());
                return;
            }
            frame(player, tick[0], on);
            // The closing sound plays on the final frame, together with the ring that frame draws.
            if (tick[0] == EFFECT_TICKS) {
                player.playSound(on ? ON_END : OFF_END, Sound.Emitter.self());
            }
            tick[0]++;
        }, 0L, 1L);
        effects.put(player.getUniqueId(), task);
    }

    /**
     * One frame of the spiral: rises for {@code on}, descends for off, with a
     * portal ring on the last frame.
     */
    private void frame(Player player, int tick, boolean on) {
        Location base = player.getLocation();
        // Ease-out cubic, so the spiral moves fast early and slows near the end. At tick 9,
        // progress is 0.5 and eased is 1 - 0.125 = 0.875. The on spiral is then at 0.875 * 2.2 =
        // 1.925 blocks, with radius 0.9 - 0.35 * 0.875 ≈ 0.594.
        double progress = tick / (double) EFFECT_TICKS;
        double eased = 1.0 - Math.pow(1.0 - progress, 3.0);
        double y = on ? eased * HEIGHT : (1.0 - eased) * HEIGHT;
        double radius = on ? 0.9 - 0.35 * eased : 0.55 + 0.35 * eased;
        // Draws two strands half a turn apart, each turning 0.55 radians per tick. Each strand is
        // followed by two trailing particles, set 0.18 radians back and 0.06 blocks toward where
        // the strand came from.
        for (int strand = 0; strand < 2; strand++) {
            double angle = tick * 0.55 + strand * Math.PI;
            for (int trail = 0; trail < 3; trail++) {
                double trailAngle = angle - trail * 0.18;
                double trailY = y - (on ? trail * 0.06 : -trail * 0.06);
                // Player.spawnParticle shows these particles only to this player.
                player.spawnParticle(Particle.END_ROD,
                        base.getX() + Math.cos(trailAngle) * radius,
                        base.getY() + trailY,
                        base.getZ() + Math.sin(trailAngle) * radius,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Draws a ring of 28 points at radius 0.75. It sits at spiral-top height for on and just
        // above the feet for off. The last argument is the particle speed: 0.02 for on and 0.4 for
        // off.
        if (tick == EFFECT_TICKS) {
            double ringY = on ? base.getY() + HEIGHT : base.getY() + 0.1;
            for (int point = 0; point < RING_POINTS; point++) {
                double angle = (Math.PI * 2 * point) / RING_POINTS;
                player.spawnParticle(on ? Particle.REVERSE_PORTAL : Particle.PORTAL,
                        base.getX() + Math.cos(angle) * 0.75,
                        ringY,
                        base.getZ() + Math.sin(angle) * 0.75,
                        1, 0.0, 0.0, 0.0, on ? 0.02 : 0.4);
            }
        }
    }

    private void stopEffect(UUID player) {
        // Removing the entry before cancelling lets the task call this on itself, and a missing
        // entry is simply ignored.
        BukkitTask task = effects.remove(player);
        if (task != null) {
            task.cancel();
        }
    }
}
