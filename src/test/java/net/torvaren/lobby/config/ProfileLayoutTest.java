/*
 * Tests the parsing helpers of ProfileLayout: the head lines of the profile menu, placement values
 * that put an entry on a slot, let it be placed automatically or hide it, and which entry kinds
 * are social or act as action entries. A broken head line throws on its own, but parseHead turns
 * it into a warning and keeps the other lines.
 */
package net.torvaren.lobby.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.torvaren.lobby.config.ProfileLayout.Entry.Kind;
import net.torvaren.lobby.config.ProfileLayout.Line;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

class ProfileLayoutTest {

    /**
     * The kind is read case-insensitively and the argument is everything after the first colon;
     * currency and attribute arguments are lowercased while text keeps its case, and blank input
     * gives EMPTY.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "'  '|EMPTY|''", "blank|EMPTY|''", "text: a: b|TEXT|a: b", "Text: Hi There|TEXT|Hi There",
            "CURRENCY: Coins|CURRENCY|coins", "attribute: Guild.Tag|ATTRIBUTE|guild.tag", "clan|CLAN|''",
            "attributes|ATTRIBUTES|''", "rank|RANK|''"})
    void headLinesParse(String raw, Line.Kind kind, String argument) {
        assertEquals(new Line(kind, argument), Line.parse(raw));
    }

    @Test
    void brokenHeadLinesThrowAndCostOnlyTheirLine() {
        // A kind that needs an argument fails without one, an argument-taking kind written bare
        // fails, and an unknown kind fails.
        for (String raw : List.of("currency:", "text:  ", "attribute", "stars"))
            assertThrows(IllegalArgumentException.class, () -> Line.parse(raw), raw);
        List<String> warnings = new ArrayList<>();
        List<Line> head = ProfileLayout.parseHead(List.of("level", "stars", "attribute: a"), warnings);
        assertEquals(List.of(new Line(Line.Kind.LEVEL, ""), new Line(Line.Kind.ATTRIBUTE, "a")), head);
        assertEquals(List.of("profile.head: unknown profile line 'stars'"), warnings);
        // Only ATTRIBUTE lines contribute names, and with no ATTRIBUTES line in the head
        // listsAttributes is false.
        assertEquals(java.util.Set.of("a"), ProfileLayout.placedAttributes(head));
        assertFalse(ProfileLayout.listsAttributes(head));
    }

    /**
     * -1 stands for automatic placement; the value is trimmed and compared case-insensitively.
     */
    @ParameterizedTest
    @ValueSource(strings = {"auto", " AUTO ", "true", "on", "yes"})
    void automaticPlacements(String value) {
        assertEquals(Optional.of(-1), ProfileLayout.placement(value, 45));
    }

    /**
     * null, blank and the off words all hide the entry, giving an empty Optional.
     */
    @ParameterizedTest
    @NullSource
    @ValueSource(strings = {"off", "false", "no", "none", "hidden", "", " Off "})
    void hiddenPlacements(String value) {
        assertEquals(Optional.empty(), ProfileLayout.placement(value, 45));
    }

    /**
     * The second argument is the menu size, so with 45 slots the valid range is 0 to 44; any other
     * number or word that is no keyword throws.
     */
    @Test
    void slotPlacementsMustFitTheMenu() {
        assertEquals(Optional.of(0), ProfileLayout.placement("0", 45));
        assertEquals(Optional.of(44), ProfileLayout.placement("44", 45));
        for (String value : List.of("45", "-2", "left"))
            assertThrows(IllegalArgumentException.class, () -> ProfileLayout.placement(value, 45), value);
    }

    /**
     * Friends, party and clan are the social kinds, and together with language they are the action
     * entries; byId trims and ignores case.
     */
    @Test
    void socialKindsAreActionEntries() {
        for (Kind kind : Kind.values()) {
            boolean social = kind == Kind.FRIENDS || kind == Kind.PARTY || kind == Kind.CLAN;
            assertEquals(social, kind.social(), kind.id());
            assertEquals(social || kind == Kind.LANGUAGE, ProfileLayout.actionEntry(kind), kind.id());
        }
        assertEquals(Optional.of(Kind.CLAN), Kind.byId(" Clan "));
    }
}
