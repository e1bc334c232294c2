/*
 * Checks hotbar slot numbers; problem returns null for 0 to 8 and a rejection reason otherwise,
 * the form EntryRegistry takes for validation.
 */
package net.torvaren.lobby.extension;

/** The player hotbar, slots 0 to 8. */
public final class HotbarSlots {

    public static final int FIRST = 0;
    public static final int LAST = 8;

    private HotbarSlots() {
        throw new AssertionError();
    }

    public static boolean valid(int slot) {
        return slot >= FIRST && slot <= LAST;
    }

    public static String problem(int slot) {
        return valid(slot) ? null : "slot " + slot + " is not a hotbar slot (0 to 8)";
    }
}
