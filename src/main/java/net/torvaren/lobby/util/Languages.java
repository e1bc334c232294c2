package net.torvaren.lobby.util;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Pure language rules: which registered language a client locale resolves
 * to, and where a one-click toggle takes you.
 */
public final class Languages {
    private Languages() {
        throw new AssertionError();
    }

    /**
     * The registered tag a client locale resolves to: the full language tag
     * first, then the bare language, then {@code fallback} if registered (or
     * nothing is registered), otherwise the first registered language.
     */
    public static String resolve(Collection<String> languages, Locale locale, String fallback) {
        // A null fallback becomes the empty string, and that is what gets returned when no
        // languages are registered.
        String defaultLang = fallback == null ? "" : fallback.toLowerCase(Locale.ROOT);
        if (locale != null && !locale.getLanguage().isEmpty()) {
            // Tags are lowercased because the registered names are compared in lowercase. For
            // example, en-US first tries "en-us" and then "en".
            String tag = locale.toLanguageTag().toLowerCase(Locale.ROOT);
            if (languages.contains(tag)) {
                return tag;
            }
            String base = locale.getLanguage().toLowerCase(Locale.ROOT);
            if (languages.contains(base)) {
                return base;
            }
        }
        if (languages.contains(defaultLang) || languages.isEmpty()) {
            return defaultLang;
        }
        // This relies on the collection's iteration order, so it gives a stable answer only for
        // ordered collections.
        return languages.iterator().next();
    }

    /**
     * The target of a one-click toggle: with exactly two registered languages
     * the click always takes the other one; anything else has no toggle target.
     */
    public static Optional<String> toggleTarget(List<String> languages, String current) {
        if (languages.size() != 2) {
            return Optional.empty();
        }
        // Any current value that is not the first language, including an unknown one, toggles to
        // the first.
        return Optional.of(languages.get(0).equals(current) ? languages.get(1) : languages.get(0));
    }
}
