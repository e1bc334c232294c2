/*
 * Checks MenuLayout's slot arithmetic for 9-column chest menus, where slot is row times 9 plus
 * column. A row of items is centred around column 4, and a grid spreads its items over balanced
 * rows no wider than a given width.
 */
package net.torvaren.lobby.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MenuLayoutTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"1|4", "2|3 5", "3|2 4 6", "5|0 2 4 6 8", "6|1 2 3 5 6 7",
            "7|1 2 3 4 5 6 7", "8|0 1 2 3 5 6 7 8", "9|0 1 2 3 4 5 6 7 8"})
    void rowsAreCentredAroundColumnFour(int count, String columns) {
        // Row 2 starts at slot 18, so each column is offset by 18; e.g. 3 items land on 20, 22,
        // 24, while even counts leave column 4 empty.
        List<Integer> expected = Arrays.stream(columns.split(" ")).map(c -> 18 + Integer.parseInt(c)).toList();
        assertEquals(expected, MenuLayout.centeredRowSlots(2, count));
    }

    @Test
    void gridsSplitTheirCountOverBalancedRows() {
        assertEquals(1, MenuLayout.rowsFor(0, 7));
        assertEquals(1, MenuLayout.rowsFor(7, 7));
        assertEquals(2, MenuLayout.rowsFor(8, 7));
        // 11 items at width 7 need 2 rows split 6 and 5: row 1 takes 10 to 16 without 13, row 2
        // takes 18 to 26 in steps of 2.
        assertEquals(List.of(10, 11, 12, 14, 15, 16, 18, 20, 22, 24, 26), MenuLayout.centeredSlots(1, 11, 7));
        assertEquals(List.of(), MenuLayout.centeredSlots(9, 0, 7));
        // Starting at row 5, one item lands in the centre column, 45 + 4 = 49.
        assertEquals(List.of(49), MenuLayout.centeredSlots(5, 1, 7));
    }

    @Test
    void outOfRangeArgumentsThrow() {
        // The row must be 0 to 5 and the count 1 to 9; 8 items at width 7 from row 5 would need a
        // second row past the menu.
        assertThrows(IllegalArgumentException.class, () -> MenuLayout.centeredRowSlots(6, 1));
        assertThrows(IllegalArgumentException.class, () -> MenuLayout.centeredRowSlots(-1, 1));
        assertThrows(IllegalArgumentException.class, () -> MenuLayout.centeredRowSlots(0, 0));
        assertThrows(IllegalArgumentException.class, () -> MenuLayout.centeredRowSlots(0, 10));
        assertThrows(IllegalArgumentException.class, () -> MenuLayout.rowsFor(3, 0));
        assertThrows(IllegalArgumentException.class, () -> MenuLayout.centeredSlots(5, 8, 7));
    }
}
