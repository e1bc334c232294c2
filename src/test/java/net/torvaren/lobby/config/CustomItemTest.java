/*
 * Checks how CustomItem.actionsFor picks the actions bound to a click, with a shift click falling
 * back to its plain click when it has no binding of its own.
 */
package net.torvaren.lobby.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.torvaren.lobby.action.ItemAction;
import net.torvaren.lobby.action.ItemClick;

import org.junit.jupiter.api.Test;

class CustomItemTest {

    @Test
    void shiftClicksFallBackToThePlainClickUnlessBoundThemselves() {
        List<ItemAction> right = List.of(ItemAction.parse("player: shop"));
        List<ItemAction> left = List.of(ItemAction.parse("player: coins"));
        // Shift-left is bound to an empty list, which counts as a binding of its own and so blocks
        // the fallback to the left-click actions.
        CustomItem item = new CustomItem("shop", true, 0, "EMERALD", null, List.of(), false, 0, null, Map.of(
                ItemClick.RIGHT_CLICK, right, ItemClick.LEFT_CLICK, left, ItemClick.SHIFT_LEFT_CLICK, List.of()));
        assertEquals(right, item.actionsFor(ItemClick.SHIFT_RIGHT_CLICK));
        assertEquals(List.of(), item.actionsFor(ItemClick.SHIFT_LEFT_CLICK));
        assertEquals(left, item.actionsFor(ItemClick.LEFT_CLICK));

        // With no bindings at all the fallback also yields an empty list instead of failing.
        CustomItem bare = new CustomItem("bare", true, 0, "PAPER", "", List.of(), false, 0, "", Map.of());
        assertEquals(List.of(), bare.actionsFor(ItemClick.SHIFT_RIGHT_CLICK));
    }
}
