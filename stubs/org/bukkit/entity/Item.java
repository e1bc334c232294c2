// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item. */
public interface Item extends Entity {

    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
