/*
 * Stand-in for TorvarenCore (small working replacement): which language a player sees.
 */
package net.torvaren.core.locale;

import java.util.Locale;
import java.util.Optional;

import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.CoreApi;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;

/** Resolves a player's locale: a locked profile language, else the client language, else the default. */
public final class PlayerLocales {
    private PlayerLocales() {
    }

    public static Locale of(Player player, ProfileService profiles) {
        Optional<PlayerProfile> profile = profiles.getCached(player.getUniqueId());
        if (profile.isPresent() && "true".equalsIgnoreCase(profile.get().getSettings().get("locale-override"))
                && profile.get().getLocale() != null && !profile.get().getLocale().isBlank()) {
            return Locale.forLanguageTag(profile.get().getLocale());
        }
        Locale client = player.locale();
        if (client != null && !client.getLanguage().isEmpty()) return client;
        return Locale.forLanguageTag(CoreApi.get().injector().getInstance(CoreConfig.class).defaultLocale());
    }
}
