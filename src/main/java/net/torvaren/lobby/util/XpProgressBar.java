package net.torvaren.lobby.util;

/**
 * ▮▮▮▯▯ style progress meters as MiniMessage strings.
 */
public final class XpProgressBar {
    private static final String FILLED = "▮";

    private static final String EMPTY = "▯";

    private XpProgressBar() {
        throw new AssertionError();
    }

    /**
     * How many of {@code segments} show filled. Only {@code required <= 0}
     * or {@code xp >= required} fills the bar; partial progress rounds down.
     */
    public static int filledSegments(long xp, long required, int segments) {
        if (segments < 1) {
            throw new IllegalArgumentException("segments must be at least 1");
        }
        // A non-positive requirement counts as full. This also guards the division below against
        // zero.
        if (required <= 0 || xp >= required) {
            return segments;
        }
        if (xp <= 0) {
            return 0;
        }
        // Integer division rounds down. For example, 250 xp of 500 with 8 segments gives 4 filled,
        // while 499 of 500 gives 7, so the bar fills only at the requirement itself.
        return (int) (xp * segments / required);
    }

    /** The bar as a MiniMessage string: filled segments in {@code color}, the rest dark gray. */
    public static String render(long xp, long required, int segments, String color) {
        int filled = filledSegments(xp, required, segments);
        // The filled and empty counts always add up to segments, so the meter width stays fixed.
        return "<color:" + color + ">" + FILLED.repeat(filled)
                + "</color><dark_gray>" + EMPTY.repeat(segments - filled) + "</dark_gray>";
    }
}
