/*
 * Carries one lobby hotbar click as an immutable record: the clicking player, which must not be
 * null, which mouse button was used, and whether they were sneaking.
 */
package net.torvaren.lobby.api;

import java.util.Objects;

import org.bukkit.entity.Player;

/** A click on a lobby hotbar item. */
public record HotbarClick(Player player, boolean left, boolean sneaking) {

    public HotbarClick {
        Objects.requireNonNull(player, "player");
    }

    /** True for a right-click. */
    public boolean right() {
        return !left;
    }
}
