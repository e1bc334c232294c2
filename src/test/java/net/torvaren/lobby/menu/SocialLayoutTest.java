/*
 * Checks SocialLayout helpers for the paged social menus: content slots that keep clear of the
 * border columns, paging flags, item count badges and the member actions offered.
 */
package net.torvaren.lobby.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.torvaren.lobby.menu.SocialLayout.MemberAction;

import org.junit.jupiter.api.Test;

class SocialLayoutTest {

    @Test
    void contentSlotsSkipTheBorderAndStopAtTheirArea() {
        // Rows 1 to 4 are filled from column 1 to 7, so ten items take 10 to 16 and then 19 to 21.
        assertEquals(List.of(10, 11, 12, 13, 14, 15, 16, 19, 20, 21), SocialLayout.slots(1, 4, 10));
        List<Integer> page = SocialLayout.contentSlots(100);
        assertEquals(SocialLayout.PER_PAGE, page.size());
        assertEquals(43, page.getLast());
        // A full page ends at slot 43 and never touches column 0 or 8.
        assertTrue(page.stream().noneMatch(slot -> slot % 9 == 0 || slot % 9 == 8));
        assertEquals(List.of(), SocialLayout.slots(1, 4, 0));
    }

    @Test
    void pagingBadgesAndMemberActions() {
        assertFalse(SocialLayout.hasPrevious(0));
        assertTrue(SocialLayout.hasPrevious(1));
        assertTrue(SocialLayout.hasNext(1, 3));
        assertFalse(SocialLayout.hasNext(2, 3));
        // badge clamps a count into 1 to 64, the size range of an item stack.
        assertEquals(List.of(1, 1, 5, 64, 64),
                IntStream.of(-3, 0, 5, 64, 65).map(SocialLayout::badge).boxed().toList());
        assertEquals(List.of(MemberAction.PROMOTE, MemberAction.TRANSFER, MemberAction.KICK),
                SocialLayout.memberActions(true, false, true, false, true));
    }
}
