// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory;

/** Something that owns an inventory (a menu, a player). */
public interface InventoryHolder {

    Inventory getInventory();
}
