package net.torvaren.lobby.player;

/**
 * The lobby's player-visibility rule, shared by the item hider and the
 * silent lobby through {@link LobbyVisibility}.
 */
public final class VisibilityRule {

    private VisibilityRule() {
        // Throws even on reflective access, so no instance can ever exist.
        throw new AssertionError();
    }

    /**
     * Whether a target is visible to a viewer: only if the viewer hides no
     * one, the viewer is not silent and the target is not silent.
     */
    public static boolean visible(boolean viewerHidingOthers, boolean viewerSilent, boolean targetSilent) {
        // Any one of the three flags hides the target; all three must be false for it to be shown.
        return !viewerHidingOthers && !viewerSilent && !targetSilent;
    }
}
