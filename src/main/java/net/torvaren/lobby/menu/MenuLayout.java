/*
 * Computes chest slot indexes as row * 9 + column for centred button rows; the lobby menus get a
 * row count from rowsFor and slots from centeredSlots or centeredRowSlots, then place buttons at
 * the returned indexes in order.
 */
package net.torvaren.lobby.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot placement for chest menus. Content sits centred on the 9-column grid of rows 0–5.
 * Use {@link #centeredRowSlots(int, int)} for a single row, or
 * {@link #centeredSlots(int, int, int)} when a multi-row grid must split its count
 * across rows.
 */
public final class MenuLayout {

    private static final int COLUMNS = 9;
    private static final int CENTER_COLUMN = 4;
    private static final int MAX_ROW = 5;

    private MenuLayout() {
        throw new AssertionError();
    }

    /** Slots for one row of {@code count}, symmetric about column 4. */
    public static List<Integer> centeredRowSlots(int row, int count) {
        if (row < 0 || row > MAX_ROW) {
            throw new IllegalArgumentException("row must be between 0 and " + MAX_ROW);
        }
        if (count < 1 || count > COLUMNS) {
            throw new IllegalArgumentException("count must be between 1 and " + COLUMNS);
        }
        List<Integer> slots = new ArrayList<>(count);
        // Up to five buttons fit with a gap between each: count 3 gives start 2 and columns 2, 4,
        // 6, and count 5 fills columns 0, 2, 4, 6, 8.
        if (count * 2 - 1 <= COLUMNS) {
            int start = CENTER_COLUMN - (count - 1);
            for (int i = 0; i < count; i++) {
                slots.add(row * COLUMNS + start + i * 2);
            }
        } else if (count % 2 == 0) {
            // An even count too wide for gaps splits around the centre column and leaves it empty:
            // count 6 gives columns 1–3 and 5–7.
            int half = count / 2;
            for (int i = 0; i < half; i++) {
                slots.add(row * COLUMNS + CENTER_COLUMN - half + i);
            }
            for (int i = 0; i < half; i++) {
                slots.add(row * COLUMNS + CENTER_COLUMN + 1 + i);
            }
        } else {
            // An odd count packs side by side: count 7 gives start 1 and columns 1–7.
            int start = (COLUMNS - count) / 2;
            for (int i = 0; i < count; i++) {
                slots.add(row * COLUMNS + start + i);
            }
        }
        return List.copyOf(slots);
    }

    /** Grid rows needed for {@code count} entries at {@code perRow} buttons each (never 0). */
    public static int rowsFor(int count, int perRow) {
        if (perRow < 1 || perRow > COLUMNS) {
            throw new IllegalArgumentException("perRow must be between 1 and " + COLUMNS);
        }
        // A count of zero or less still yields one row, so a menu sized from it always has a
        // content row.
        return count <= 0 ? 1 : (count + perRow - 1) / perRow;
    }

    /**
     * Slots for {@code count} entries spread evenly over {@link #rowsFor(int, int)} rows starting at
     * {@code firstRow} — each row centred (see {@link #centeredRowSlots(int, int)}).
     */
    public static List<Integer> centeredSlots(int firstRow, int count, int perRow) {
        if (count < 1) {
            return List.of();
        }
        int rows = rowsFor(count, perRow);
        if (firstRow < 0 || firstRow + rows - 1 > MAX_ROW) {
            throw new IllegalArgumentException(count + " entries do not fit below row " + firstRow);
        }
        // Rows are balanced, with earlier rows taking the remainder: 11 entries at 7 per row give
        // 2 rows of 6 and 5, which centeredRowSlots then packs or spaces.
        int base = count / rows;
        int extra = count % rows;
        List<Integer> slots = new ArrayList<>(count);
        for (int row = 0; row < rows; row++) {
            slots.addAll(centeredRowSlots(firstRow + row, base + (row < extra ? 1 : 0)));
        }
        return List.copyOf(slots);
    }
}
