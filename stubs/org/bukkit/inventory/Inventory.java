// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

/** Slots holding items. */
public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    /** The item in the slot, or null when it is empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Every slot (null for empty ones). */
    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    /** Adds items to matching stacks and empty slots; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** The first empty slot, or -1. */
    int firstEmpty();

    boolean isEmpty();

    void clear();

    void clear(int index);

    /** The players who have it open. */
    List<HumanEntity> getViewers();

    InventoryHolder getHolder();
}
