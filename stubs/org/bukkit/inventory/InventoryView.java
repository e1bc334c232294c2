// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

/**
 * What a player sees with an inventory open: the top inventory, then the player's own. Raw slots
 * 0..top size-1 are the top inventory; the next 27 are the player's storage slots 9-35 and the
 * last 9 the hotbar 0-8.
 */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    Component title();

    /** The item on the cursor (never null). */
    ItemStack getCursor();

    void setCursor(ItemStack item);

    /** The inventory a raw slot belongs to, or null for a slot outside the window. */
    Inventory getInventory(int rawSlot);

    /** The slot index within the inventory the raw slot belongs to. */
    int convertSlot(int rawSlot);

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    int countSlots();

    void close();
}
