// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory;

/** Hands and armour slots. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
