// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of a view (raw slots: top inventory first, then the player's). */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarKey = hotbarKey;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return view.convertSlot(rawSlot);
    }

    /** The inventory the raw slot belongs to, or null outside the window. */
    public Inventory getClickedInventory() {
        return view.getInventory(rawSlot);
    }

    /** The item in the clicked slot (null when empty). */
    public ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : view.getItem(rawSlot);
    }

    /** The item on the cursor (never null; empty is AIR). */
    public ItemStack getCursor() {
        return view.getCursor();
    }

    /** The hotbar key pressed (0-8) for NUMBER_KEY, else -1. */
    public int getHotbarButton() {
        return hotbarKey;
    }
}
