/*
 * Checks Languages.resolve, which picks a registered language for a client locale with a fallback,
 * and toggleTarget, which offers the other language only when exactly two are registered.
 */
package net.torvaren.lobby.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class LanguagesTest {

    private static final List<String> LANGUAGES = List.of("de", "en", "pt-br");

    @ParameterizedTest
    @CsvSource({"pt-BR,en,pt-br", "pt-PT,en,en", "de-AT,en,de", "fr,EN,en", "fr,es,de", "'',en,en", "fr,,de"})
    void localesResolveToARegisteredLanguage(String tag, String fallback, String expected) {
        assertEquals(expected, Languages.resolve(LANGUAGES, Locale.forLanguageTag(tag), fallback));
    }

    @Test
    void resolveWithoutLanguagesOrLocale() {
        // With no languages the fallback is returned as given, and with a null locale and fallback
        // the result is empty.
        assertEquals("en", Languages.resolve(List.of(), Locale.GERMAN, "en"));
        assertEquals("", Languages.resolve(List.of(), null, null));
    }

    @Test
    void toggleNeedsExactlyTwoLanguages() {
        List<String> two = List.of("en", "de");
        assertEquals(Optional.of("de"), Languages.toggleTarget(two, "en"));
        assertEquals(Optional.of("en"), Languages.toggleTarget(two, "de"));
        // A current language outside the two toggles to the first of them.
        assertEquals(Optional.of("en"), Languages.toggleTarget(two, "fr"));
        assertEquals(Optional.empty(), Languages.toggleTarget(List.of("en"), "en"));
        assertEquals(Optional.empty(), Languages.toggleTarget(LANGUAGES, "de"));
    }
}
