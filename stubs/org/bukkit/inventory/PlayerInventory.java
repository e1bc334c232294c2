// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A player's inventory: slots 0-8 hotbar, 9-35 storage, 36-39 armour (boots, leggings, chestplate,
 * helmet), 40 off hand.
 */
public interface PlayerInventory extends Inventory {

    /** Slots 0-35. */
    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    /** Boots, leggings, chestplate, helmet. */
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    /** Never null (AIR when empty). */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    /** Never null (AIR when empty). */
    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
