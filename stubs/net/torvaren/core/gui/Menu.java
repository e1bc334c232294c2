// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

/** A chest menu: a title, 1 to 6 rows and a button per slot. */
public class Menu {

    private final Component title;
    private final int rows;
    private final Map<Integer, MenuButton> buttons = new HashMap<>();

    public Menu(Component title, int rows) {
        if (rows < 1 || rows > 6) {
            throw new IllegalArgumentException("rows must be between 1 and 6: " + rows);
        }
        this.title = title;
        this.rows = rows;
    }

    /** Puts a button into a slot, replacing the one there. */
    public void button(int slot, MenuButton button) {
        if (slot < 0 || slot >= size()) {
            throw new IllegalArgumentException("slot " + slot + " is outside a menu of " + size());
        }
        buttons.put(slot, button);
    }

    public Optional<MenuButton> button(int slot) {
        return Optional.ofNullable(buttons.get(slot));
    }

    public Map<Integer, MenuButton> buttons() {
        return Map.copyOf(buttons);
    }

    public Component title() {
        return title;
    }

    public int size() {
        return rows * 9;
    }
}
