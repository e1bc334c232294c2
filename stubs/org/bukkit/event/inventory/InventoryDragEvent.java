// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The cursor item is dragged over slots. */
public class InventoryDragEvent extends InventoryInteractEvent {

    private final ItemStack oldCursor;
    private ItemStack cursor;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> slots) {
        super(view);
        this.cursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    /** Raw slot to the item it will hold. */
    public Map<Integer, ItemStack> getNewItems() {
        return addedItems;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    /** The cursor item before the drag. */
    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }
}
