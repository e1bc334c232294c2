package net.torvaren.lobby.action;

import java.util.Locale;
import java.util.Optional;

/**
 * The click a custom item reacts to: either mouse button, with or without
 * sneaking.
 */
public enum ItemClick {

    RIGHT_CLICK("right-click"),
    LEFT_CLICK("left-click"),
    SHIFT_RIGHT_CLICK("shift-right-click"),
    SHIFT_LEFT_CLICK("shift-left-click");

    private final String id;

    ItemClick(String id) {
        this.id = id;
    }

    /** The name used in the config. */
    public String id() {
        return id;
    }

    /**
     * The same button without sneaking.
     */
    public ItemClick base() {
        // Lets a shift click fall back to the plain button's actions when no shift binding exists.
        return switch (this) {
            case SHIFT_RIGHT_CLICK -> RIGHT_CLICK;
            case SHIFT_LEFT_CLICK -> LEFT_CLICK;
            default -> this;
        };
    }

    /** The click a player produced, from the button and whether they sneak. */
    public static ItemClick of(boolean left, boolean sneaking) {
        if (left) {
            return sneaking ? SHIFT_LEFT_CLICK : LEFT_CLICK;
        }
        return sneaking ? SHIFT_RIGHT_CLICK : RIGHT_CLICK;
    }

    /**
     * Matches a name case free, with dashes, underscores or spaces, and with
     * or without the "-click" suffix.
     */
    public static Optional<ItemClick> byId(String value) {
        // "Shift_Right", "shift right" and "SHIFT-RIGHT-CLICK" all normalize to shift-right forms.
        String normalized = value.strip().toLowerCase(Locale.ROOT)
            .replace('_', '-')
            .replace(' ', '-');
        for (ItemClick click : values()) {
            // Comparing against the id without "-click" makes "right" match RIGHT_CLICK.
            if (click.id.equals(normalized) || click.id.replace("-click", "").equals(normalized)) {
                return Optional.of(click);
            }
        }
        return Optional.empty();
    }
}
