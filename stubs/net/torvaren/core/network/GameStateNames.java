/*
 * Stand-in for TorvarenCore (small working replacement): localized names of a server's game state.
 */
package net.torvaren.core.network;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.server.ServerStatus;

/**
 * A server's game state as the {@code game-state.<state>} text. The state is the one the server
 * reports, else derived from the status: offline, full, running (not joinable) or online.
 */
public final class GameStateNames {
    private GameStateNames() {
    }

    public static Component render(LocaleService locale, ServerStatus status, Locale target) {
        String state = state(status);
        String key = "game-state." + state;
        return locale.raw(key, target).equals(key) ? Component.text(state) : locale.render(key, target);
    }

    private static String state(ServerStatus status) {
        if (status.state() != null && !status.state().isBlank()) return status.state().strip().toLowerCase(Locale.ROOT);
        if (!status.online()) return "offline";
        if (status.maxPlayers() > 0 && status.players() >= status.maxPlayers()) return "full";
        return status.joinable() ? "online" : "running";
    }
}
