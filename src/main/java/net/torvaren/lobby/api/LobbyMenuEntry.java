/*
 * Defines a tile that other plugins add to the navigator, profile or selector menus. Each tile has
 * a per-viewer icon, a visibility check and an order, plus a click callback that receives the
 * menu's ClickContext. The static of factory turns an icon function and an action into an entry
 * that keeps the default visibility and order.
 */
package net.torvaren.lobby.api;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.torvaren.core.gui.ClickContext;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A tile contributed to a lobby menu. Register it with {@link LobbyService#addNavigatorEntry},
 * {@link LobbyService#addProfileEntry} or {@link LobbyService#addSelectorEntry}.
 */
public interface LobbyMenuEntry {

    /** Stable identifier. */
    String id();

    /** The tile's item for this viewer. */
    ItemStack icon(Player viewer);

    /** Called when the player clicks the tile. */
    void click(ClickContext context);

    /** Whether this viewer sees the tile at all. Defaults to everyone. */
    default boolean visible(Player viewer) {
        return true;
    }

    /** Ordering within the menu, lower first. */
    default int order() {
        // Entries left at the default all share 0, so an entry returning -1 sorts before them and
        // one returning 1 sorts after them.
        return 0;
    }

    /** Builds an entry from plain parts. */
    static LobbyMenuEntry of(String id, Function<Player, ItemStack> icon,
            Consumer<ClickContext> action) {
        // Null arguments fail immediately. The entry returned by of always keeps visible as true
        // and order as 0.
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(icon, "icon");
        Objects.requireNonNull(action, "action");
        return new LobbyMenuEntry() {
            @Override public String id() { return id; }
            @Override public ItemStack icon(Player viewer) { return icon.apply(viewer); }
            @Override public void click(ClickContext context) { action.accept(context); }
        };
    }
}
