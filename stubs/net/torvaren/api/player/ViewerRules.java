/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.player;

import java.util.UUID;

/** Who may see through a nick. */
public final class ViewerRules {

    private ViewerRules() {
    }

    /** The creator themself, or a viewer holding the real-name permission. */
    public static boolean revealsRealName(UUID viewer, UUID creator, boolean hasRealNamePerm) {
        return hasRealNamePerm || (viewer != null && viewer.equals(creator));
    }
}
