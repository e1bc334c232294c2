/*
 * Checks how click types are named and chosen. byId ignores case, surrounding blanks, the
 * separator used and an optional "click" word, and returns empty for unknown or partial names. of
 * maps two flags to a click: both true give shift-left and both false give right. base drops the
 * shift part.
 */
package net.torvaren.lobby.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ItemClickTest {

    @ParameterizedTest
    @CsvSource({"Shift_Right,SHIFT_RIGHT_CLICK", "'shift left click',SHIFT_LEFT_CLICK", "RIGHT-CLICK,RIGHT_CLICK",
            "' left ',LEFT_CLICK"})
    void namesMatchLoosely(String name, ItemClick click) {
        // The four spellings mix underscores, spaces, hyphens and padding, and each must resolve
        // to the same constant.
        assertEquals(Optional.of(click), ItemClick.byId(name));
    }

    @Test
    void unknownNamesAndTheClickAPlayerMade() {
        assertEquals(Optional.empty(), ItemClick.byId("middle-click"));
        // "shift" alone names no click, so it does not match as a prefix.
        assertEquals(Optional.empty(), ItemClick.byId("shift"));
        assertEquals(ItemClick.SHIFT_LEFT_CLICK, ItemClick.of(true, true));
        assertEquals(ItemClick.RIGHT_CLICK, ItemClick.of(false, false));
        // For a click without shift, base returns the click itself.
        assertEquals(ItemClick.LEFT_CLICK, ItemClick.SHIFT_LEFT_CLICK.base());
        assertEquals(ItemClick.RIGHT_CLICK, ItemClick.RIGHT_CLICK.base());
    }
}
