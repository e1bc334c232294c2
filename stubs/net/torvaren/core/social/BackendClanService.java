/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.social;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.api.social.ClanRole;

/** Clan lookups on this server, read from the social model. */
@Singleton
public final class BackendClanService {

    /** A snapshot of one clan. */
    public record Clan(UUID id, String name, String tag, String color, Map<UUID, ClanRole> roles) {

        public Optional<ClanRole> role(UUID player) {
            return Optional.ofNullable(roles.get(player));
        }
    }

    private final SocialModel model;

    @Inject
    public BackendClanService(SocialModel model) {
        this.model = model;
    }

    public Optional<Clan> clanOf(UUID player) {
        synchronized (model) {
            SocialModel.Clan clan = model.clanOf(player);
            return clan == null ? Optional.empty()
                    : Optional.of(new Clan(clan.id, clan.name, clan.tag, clan.color, Map.copyOf(clan.members)));
        }
    }

    public Component formatTag(Clan clan) {
        return formatTag(clan.tag(), clan.name(), clan.color());
    }

    /** "[TAG]" in the clan's colour, naming the clan on hover. */
    public Component formatTag(String tag, String name, String color) {
        return Component.text("[" + tag + "]", color(color)).hoverEvent(HoverEvent.showText(Component.text(name)));
    }

    private static TextColor color(String color) {
        if (color == null) {
            return NamedTextColor.GRAY;
        }
        NamedTextColor named = NamedTextColor.NAMES.value(color.toLowerCase());
        if (named != null) {
            return named;
        }
        TextColor hex = TextColor.fromHexString(color);
        return hex == null ? NamedTextColor.GRAY : hex;
    }
}
