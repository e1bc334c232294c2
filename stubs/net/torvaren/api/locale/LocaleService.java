/*
 * Stand-in for TorvarenCore (small working replacement): the message bundles and text rendering.
 */
package net.torvaren.api.locale;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Texts by key from the classpath bundles {@code net/torvaren/core/lang/messages_<language>.yml} of the
 * configured {@code languages}. Texts are MiniMessage and may also use {@code &} colour codes and
 * {@code &#RRGGBB}. A key missing in a language falls back to the default language, a key missing
 * everywhere stands for itself.
 */
@Singleton
public final class LocaleService {
    private static final String BUNDLE = "net/torvaren/core/lang/messages_%s.yml";
    private static final Pattern LEGACY = Pattern.compile("[&§](?:#([0-9a-fA-F]{6})|([0-9a-fk-orA-FK-OR]))");
    private static final Map<Character, String> LEGACY_TAGS = legacyTags();

    private final MiniMessage miniMessage;
    private final TextFormatter formatter;
    private final String defaultLanguage;
    /** Loaded languages in config order, each a flat key to text map. */
    private final Map<String, Map<String, String>> bundles = new LinkedHashMap<>();

    @Inject
    public LocaleService(JavaPlugin plugin, CoreConfig config, MiniMessage miniMessage, TextFormatter formatter) {
        this.miniMessage = miniMessage;
        this.formatter = formatter;
        this.defaultLanguage = config.defaultLocale().toLowerCase(Locale.ROOT);
        for (String language : config.stringList(List.of("en", "de"), "languages")) {
            String tag = language.toLowerCase(Locale.ROOT);
            URL url = LocaleService.class.getClassLoader().getResource(BUNDLE.formatted(tag));
            if (url == null) {
                plugin.getLogger().warning("No message bundle for language " + tag);
                continue;
            }
            try {
                Map<String, String> texts = new LinkedHashMap<>();
                flatten("", YamlConfigurationLoader.builder().url(url).build().load(), texts);
                bundles.put(tag, texts);
            } catch (IOException e) {
                plugin.getLogger().warning("Cannot read the message bundle " + url + ": " + e.getMessage());
            }
        }
        plugin.getLogger().info("Languages " + bundles.keySet() + ", default " + defaultLanguage);
    }

    /** The bundle text of {@code key} for {@code locale}, or the key itself when no bundle has it. */
    public String raw(String key, Locale locale) {
        String text = lookup(key, locale);
        return text == null ? key : text;
    }

    public Component render(String key, Locale locale, TagResolver... resolvers) {
        return render(key, locale, null, resolvers);
    }

    /** The text of {@code key} parsed with the resolvers; a key no bundle has shows as itself. */
    public Component render(String key, Locale locale, UUID viewer, TagResolver... resolvers) {
        String text = lookup(key, locale);
        return text == null ? Component.text(key) : format(viewer, text, resolvers);
    }

    /** A free text (MiniMessage, {@code &} codes) as a component. */
    public Component format(String text) {
        return miniMessage.deserialize(legacyToMiniMessage(text));
    }

    /** A free text for {@code viewer} (outside placeholders expanded) with the resolvers; {@code %name%} is {@code <name>}. */
    public Component format(UUID viewer, String text, TagResolver... resolvers) {
        String expanded = (viewer == null ? text : formatter.expandExternal(viewer, text)).replaceAll("%([a-z_]+)%", "<$1>");
        return miniMessage.deserialize(legacyToMiniMessage(expanded), TagResolver.resolver(resolvers));
    }

    /** The loaded languages, in config order. */
    public Collection<String> languages() {
        return List.copyOf(bundles.keySet());
    }

    /** The text in the locale's language, else in the default language, else null. */
    private String lookup(String key, Locale locale) {
        String text = bundle(locale).get(key);
        return text != null ? text : bundles.getOrDefault(defaultLanguage, Map.of()).get(key);
    }

    /** The bundle for a locale: its full tag, then its language, then the default language. */
    private Map<String, String> bundle(Locale locale) {
        if (locale != null) {
            Map<String, String> exact = bundles.get(locale.toLanguageTag().toLowerCase(Locale.ROOT));
            if (exact != null) return exact;
            Map<String, String> language = bundles.get(locale.getLanguage().toLowerCase(Locale.ROOT));
            if (language != null) return language;
        }
        return bundles.getOrDefault(defaultLanguage, Map.of());
    }

    private static void flatten(String prefix, ConfigurationNode node, Map<String, String> out) {
        if (node.isMap()) {
            node.childrenMap().forEach((key, child) -> flatten(prefix + key + ".", child, out));
        } else if (node.isList()) {
            out.put(prefix.substring(0, prefix.length() - 1), String.join("<newline>",
                    node.childrenList().stream().map(child -> child.getString("")).toList()));
        } else if (!prefix.isEmpty() && node.getString() != null) {
            out.put(prefix.substring(0, prefix.length() - 1), node.getString());
        }
    }

    /**
     * Turns {@code &} (and {@code §}) codes into MiniMessage tags. As in the old format, a colour code
     * ends the formats set before it.
     */
    static String legacyToMiniMessage(String text) {
        if (text.indexOf('&') < 0 && text.indexOf('§') < 0) return text;
        Matcher matcher = LEGACY.matcher(text);
        StringBuilder out = new StringBuilder();
        boolean open = false;
        while (matcher.find()) {
            String tag;
            if (matcher.group(1) != null) {
                tag = "<#" + matcher.group(1) + ">";
            } else {
                tag = LEGACY_TAGS.get(Character.toLowerCase(matcher.group(2).charAt(0)));
            }
            boolean format = tag.startsWith("<bold") || tag.startsWith("<italic") || tag.startsWith("<underlined")
                    || tag.startsWith("<strikethrough") || tag.startsWith("<obfuscated");
            if (!format && !tag.equals("<reset>") && open) tag = "<reset>" + tag;
            open = !tag.endsWith("<reset>");
            matcher.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static Map<Character, String> legacyTags() {
        String[] colors = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
                "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};
        Map<Character, String> tags = new LinkedHashMap<>();
        for (int i = 0; i < colors.length; i++) tags.put("0123456789abcdef".charAt(i), "<" + colors[i] + ">");
        tags.put('k', "<obfuscated>");
        tags.put('l', "<bold>");
        tags.put('m', "<strikethrough>");
        tags.put('n', "<underlined>");
        tags.put('o', "<italic>");
        tags.put('r', "<reset>");
        return Map.copyOf(tags);
    }
}
