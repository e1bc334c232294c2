package net.torvaren.lobby.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot numbers and limits of the social menus, plus small stateless
 * helpers for their layout and paging.
 */
public final class SocialLayout {

    /** Rows of a social menu. */
    public static final int ROWS = 6;

    /** Content slots per page. */
    public static final int PER_PAGE = 28;

    /** The info item that is no content button. */
    public static final int INFO = 4;

    /** Bottom-row navigation. */
    public static final int BACK = 45;
    /**
     * Slots 45-53 form the bottom row of the six-row menu; 46 and 52 are left to the frame.
     */
    public static final int REQUESTS = 47;
    public static final int PREVIOUS = 48;
    public static final int PARTY = 49;
    public static final int NEXT = 50;
    public static final int SETTINGS = 51;
    public static final int CLOSE = 53;

    /** The empty state of a list sits in the middle of the content area. */
    public static final int EMPTY = 22;

    /**
     * The party options in the player's detail menu reuse the party
     * slot of the navigation row.
     */
    public static final int PARTY_OPTIONS = PARTY;

    /** Actions on a party member, in display order. */
    public enum MemberAction { PROMOTE, DEMOTE, TRANSFER, BEFRIEND, KICK }

    private SocialLayout() {
        throw new AssertionError();
    }

    /**
     * The applicable actions in one fixed order.
     */
    public static List<MemberAction> memberActions(boolean promote, boolean demote,
                                                   boolean transfer, boolean befriend,
                                                   boolean kick) {
        List<MemberAction> actions = new ArrayList<>();
        if (promote) {
            actions.add(MemberAction.PROMOTE);
        }
        if (demote) {
            actions.add(MemberAction.DEMOTE);
        }
        if (transfer) {
            actions.add(MemberAction.TRANSFER);
        }
        if (befriend) {
            actions.add(MemberAction.BEFRIEND);
        }
        if (kick) {
            actions.add(MemberAction.KICK);
        }
        return List.copyOf(actions);
    }

    /** The content slots of rows 1 to 4, left to right, without the
     * border columns. */
    public static List<Integer> contentSlots(int count) {
        return slots(1, 4, count);
    }

    /** The content slots of {@code rows} rows starting at {@code first},
     * left to right without the border columns. */
    public static List<Integer> slots(int first, int rows, int count) {
        List<Integer> slots = new ArrayList<>();
        // Both loops stop once count slots are filled, so a count above rows * 7 is cut to that
        // many. Example: count 10 gives 10-16, then 19-21.
        for (int row = first; row < first + rows && slots.size() < count; row++) {
            for (int column = 1; column <= 7 && slots.size() < count; column++) {
                slots.add(row * 9 + column);
            }
        }
        return List.copyOf(slots);
    }

    /** Whether a page exists before the current one. */
    public static boolean hasPrevious(int page) {
        return page > 0;
    }

    /** Whether a page exists after the current one. */
    public static boolean hasNext(int page, int pages) {
        // Pages are counted from zero; with three pages, page 2 has no next.
        return page + 1 < pages;
    }

    /** A request counter badge: always at least one, never above 64
     * like a stack. */
    public static int badge(int count) {
        // A count of zero still shows one, since a stack of zero items cannot be shown; 64 is the
        // most a stack holds.
        return Math.max(1, Math.min(64, count));
    }
}
