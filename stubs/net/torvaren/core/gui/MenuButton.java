// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

/** An item in a menu slot and what a click on it does. */
public record MenuButton(ItemStack item, Consumer<ClickContext> action) {

    /** A click that does nothing. */
    public static final Consumer<ClickContext> NOTHING = context -> { };

    /** A button that only shows its item. */
    public static MenuButton display(ItemStack item) {
        return new MenuButton(item, NOTHING);
    }
}
