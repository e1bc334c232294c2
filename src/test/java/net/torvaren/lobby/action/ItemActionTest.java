/*
 * Checks the parsing of item action lines of the form "type: argument". Type words are matched
 * regardless of case and spacing, and aliases are accepted: cmd and command give PLAYER, msg gives
 * MESSAGE, connect gives SERVER, play gives GROUP. PLAYER and CONSOLE lose a leading slash, while
 * ACTIONBAR keeps it, and menu names map to fixed ids. Every malformed line must throw
 * IllegalArgumentException.
 */
package net.torvaren.lobby.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.torvaren.lobby.action.ItemAction.Type;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

class ItemActionTest {

    /**
     * Values that keep their own spaces are quoted, since CsvSource trims unquoted values.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "player: spawn|PLAYER|spawn", "' CMD : /spawn now'|PLAYER|spawn now", "command:warp a|PLAYER|warp a",
            "console: / say hi|CONSOLE|say hi", "msg: a: b|MESSAGE|a: b", "actionbar: /hi|ACTIONBAR|/hi",
            "connect: lobby-2|SERVER|lobby-2", "play: bedwars|GROUP|bedwars", "lobby: hub|LOBBY|hub",
            "menu: Compass|MENU|navigator", "menu: selector|MENU|lobbies", "menu: lobby-selector|MENU|lobbies",
            "menu: nick-tool|MENU|nick", "menu: friend|MENU|friends", "menu: language|MENU|languages",
            "sound: minecraft:block.note_block.pling 0.5|SOUND|minecraft:block.note_block.pling 0.5"})
    void validLinesParse(String raw, Type type, String argument) {
        // The expected value is a new ItemAction, so the check relies on ItemAction being equal by
        // type and argument.
        assertEquals(new ItemAction(type, argument), ItemAction.parse(raw));
    }

    /**
     * The broken cases include null, a missing type or argument, an unknown type, a bare slash, an
     * unknown menu, spaces or a tab in server, group and lobby names, and a sound line with two
     * numbers.
     */
    @ParameterizedTest
    @NullSource
    @ValueSource(strings = {"", "spawn", ": spawn", "player:", "player:  ", "teleport: x", "player: /",
            "console: / ", "menu: shop", "server: lobby 2", "group: bed wars", "lobby: a\tb", "sound: x 1 3"})
    void brokenLinesThrow(String raw) {
        assertThrows(IllegalArgumentException.class, () -> ItemAction.parse(raw));
    }
}
