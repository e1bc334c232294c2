/*
 * Checks XpProgressBar's filled-segment count and its rendered MiniMessage bar.
 */
package net.torvaren.lobby.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class XpProgressBarTest {

    /**
     * Counts round down and clamp: 499 of 500 on 8 segments gives 7, 900 caps at 8, negative xp
     * gives 0, and a requirement of zero or below fills all.
     */
    @ParameterizedTest
    @CsvSource({"499,500,7", "500,500,8", "900,500,8", "250,500,4", "0,500,0", "-5,500,0", "10,0,8", "0,-1,8"})
    void onlyTheRequirementFillsTheBar(long xp, long required, int filled) {
        assertEquals(filled, XpProgressBar.filledSegments(xp, required, 8));
    }

    @Test
    void renderKeepsItsWidthAndRejectsNoSegments() {
        // 1 of 2 on 3 segments fills one segment and leaves two empty.
        assertEquals("<color:#22D3EE>▮</color><dark_gray>▯▯</dark_gray>", XpProgressBar.render(1, 2, 3, "#22D3EE"));
        assertThrows(IllegalArgumentException.class, () -> XpProgressBar.filledSegments(1, 2, 0));
    }
}
