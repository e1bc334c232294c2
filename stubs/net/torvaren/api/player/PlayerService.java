/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The players on this server and their profile attributes. Attributes come from the core config
 * section player-attributes (id: a MiniMessage text, or a text key, with &lt;player&gt; and
 * &lt;server&gt;), read at start-up.
 */
@Singleton
public final class PlayerService {

    private static final Map<String, String> DEFAULT_ATTRIBUTES = Map.of(
            "server", "<gray>Server: <white><server>");

    private final JavaPlugin plugin;
    private final CoreConfig config;
    private final Attributes attributes;

    @Inject
    public PlayerService(JavaPlugin plugin, CoreConfig config, LocaleService locale) {
        this.plugin = plugin;
        this.config = config;
        Map<String, String> texts = new LinkedHashMap<>();
        var node = config.node("player-attributes");
        if (node.virtual()) {
            texts.putAll(DEFAULT_ATTRIBUTES);
        } else {
            node.childrenMap().forEach((id, text) -> texts.put(String.valueOf(id), text.getString("")));
        }
        this.attributes = new Attributes(Collections.unmodifiableMap(texts), locale);
        PlayerApi.provide(this);
    }

    /** The player if they are on this server. */
    public Optional<NetworkPlayer> online(UUID uuid) {
        Player player = plugin.getServer().getPlayer(uuid);
        return player == null ? Optional.empty()
                : Optional.of(new NetworkPlayer(uuid, player.getName(), config.serverId()));
    }

    public Attributes attributes() {
        return attributes;
    }

    /** The attribute texts by id, rendered for a viewer. */
    public static final class Attributes {

        private final Map<String, String> texts;
        private final LocaleService locale;

        Attributes(Map<String, String> texts, LocaleService locale) {
            this.texts = texts;
            this.locale = locale;
        }

        public Map<String, String> all() {
            return texts;
        }

        public Optional<Component> profileLine(String id, UUID viewer, NetworkPlayer target, Locale language) {
            String text = texts.get(id);
            return text == null ? Optional.empty() : Optional.of(render(text, viewer, target, language));
        }

        /** Every attribute not in skip, in config order. */
        public Collection<Component> profileLines(UUID viewer, NetworkPlayer target, Locale language,
                                                  Set<String> skip) {
            List<Component> lines = new ArrayList<>();
            texts.forEach((id, text) -> {
                if (!skip.contains(id)) {
                    lines.add(render(text, viewer, target, language));
                }
            });
            return lines;
        }

        /** A text key renders in the viewer's language; anything else is MiniMessage. */
        private Component render(String text, UUID viewer, NetworkPlayer target, Locale language) {
            TagResolver resolver = TagResolver.resolver(Placeholder.unparsed("player", target.name()),
                    Placeholder.unparsed("server", target.server()));
            return locale.raw(text, language).equals(text)
                    ? locale.format(viewer, text, resolver)
                    : locale.render(text, language, viewer, resolver);
        }
    }
}
