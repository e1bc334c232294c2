// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A human: a player. */
public interface HumanEntity extends LivingEntity, InventoryHolder {

    PlayerInventory getInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    /** Opens the inventory and returns its view, or null when an inventory event cancelled it. */
    InventoryView openInventory(Inventory inventory);

    /** The open view, or null when the player has no inventory open. */
    InventoryView getOpenInventory();

    void closeInventory();
}
