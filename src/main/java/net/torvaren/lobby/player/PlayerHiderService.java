/*
 * Lets a player hide every other player from their own view, limited by a three-second cooldown
 * per player. The hide flag lives in the shared LobbyVisibility, so toggle writes it there and
 * LobbyVisibility recomputes show and hide against every online player. After that this class only
 * gives feedback: an action-bar message, a hider item refresh and a sound. clear drops the stored
 * flag and the cooldown without a visibility pass, and onJoin recomputes visibility for each
 * player who joins.
 */
package net.torvaren.lobby.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Duration;
import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.item.LobbyItems;
import net.torvaren.lobby.util.CooldownTracker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * The item-hider toggle: lets a player hide everyone else from themselves.
 */
@Singleton
public final class PlayerHiderService implements Listener {

    private static final Duration TOGGLE_COOLDOWN = Duration.ofSeconds(3);

    private final LocaleService locale;
    private final ProfileService profiles;
    private final LobbyItems items;
    private final LobbyVisibility visibility;
    /**
     * This is its own tracker instance, separate from the one SilentLobbyService creates.
     */
    private final CooldownTracker cooldown = new CooldownTracker(TOGGLE_COOLDOWN);

    @Inject
    public PlayerHiderService(LocaleService locale,
                              ProfileService profiles,
                              LobbyItems items,
                              LobbyVisibility visibility) {
        this.locale = locale;
        this.profiles = profiles;
        this.items = items;
        this.visibility = visibility;
    }

    /** Whether {@code player} is currently hiding everyone else. */
    public boolean hiding(Player player) {
        return visibility.hiding(player.getUniqueId());
    }

    /**
     * Toggles {@code player}'s player-hiding state, subject to a short cooldown.
     */
    public void toggle(Player player) {
        long now = System.currentTimeMillis();
        Locale playerLocale = PlayerLocales.of(player, profiles);
        if (!cooldown.tryUse(player.getUniqueId(), now)) {
            // Rounds the remaining time up to whole seconds so a blocked player never sees 0. For
            // example, 1200 ms gives (1200 + 999) / 1000 = 2, and 3000 ms gives 3.
            long seconds = (cooldown.remainingMillis(player.getUniqueId(), now) + 999L) / 1000L;
            player.sendActionBar(locale.render("lobby.hider.cooldown", playerLocale,
                    Placeholder.unparsed("seconds", String.valueOf(seconds))));
            return;
        }
        // The new state is the inverse of what LobbyVisibility holds. Setting it there also runs
        // refresh, so other players are already hidden or shown before the message and item update
        // below.
        boolean nowHidden = !visibility.hiding(player.getUniqueId());
        visibility.hiding(player, nowHidden);
        player.sendActionBar(locale.render(nowHidden ? "lobby.hider.hidden" : "lobby.hider.shown", playerLocale));
        items.refreshHider(player, nowHidden);
        // The pitch tells the two states apart: 0.8 when hiding and 1.4 when showing again.
        player.playSound(Sound.sound(Key.key("entity.experience_orb.pickup"),
                        Sound.Source.MASTER, 0.5f, nowHidden ? 0.8f : 1.4f),
                Sound.Emitter.self());
    }

    /** Drops {@code player}'s hider state and cooldown. */
    public void clear(Player player) {
        visibility.forgetHiding(player.getUniqueId());
        cooldown.clear(player.getUniqueId());
    }

    /**
     * Re-applies visibility for a joining player, see {@link LobbyVisibility#refresh}.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // SilentLobbyService also listens for joins and runs the same refresh. Because refresh
        // re-derives every pair from the stored sets, the second run gives the same result.
        visibility.refresh(event.getPlayer());
    }
}
