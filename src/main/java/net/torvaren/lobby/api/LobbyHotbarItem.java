/*
 * Defines one lobby hotbar item: its id and slot, an icon built per viewer, a visibility check and
 * a click callback that takes a HotbarClick. The static of factory wraps two functions into an
 * anonymous item that keeps the default visibility for everyone.
 */
package net.torvaren.lobby.api;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One clickable item in the lobby hotbar. Register it with
 * {@link LobbyService#addHotbarItem(LobbyHotbarItem)}.
 */
public interface LobbyHotbarItem {

    /** Stable identifier. */
    String id();

    /** The hotbar slot. */
    int slot();

    /** The stack put into the slot for this viewer. */
    ItemStack icon(Player viewer);

    /** Called when the player clicks the item. */
    void click(HotbarClick click);

    /** Whether this viewer sees the item at all. Defaults to everyone. */
    default boolean visible(Player viewer) {
        return true;
    }

    /** Builds an item from plain parts, for the common case. */
    static LobbyHotbarItem of(String id, int slot,
            Function<Player, ItemStack> icon, Consumer<HotbarClick> action) {
        // Null parts fail here, when the item is built, rather than on the first render or click;
        // slot is a primitive and is never range-checked here.
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(icon, "icon");
        Objects.requireNonNull(action, "action");
        // The returned item captures the arguments, so the icon function runs again on every call
        // for every viewer.
        return new LobbyHotbarItem() {
            @Override public String id() { return id; }
            @Override public int slot() { return slot; }
            @Override public ItemStack icon(Player viewer) { return icon.apply(viewer); }
            @Override public void click(HotbarClick click) { action.accept(click); }
        };
    }
}
