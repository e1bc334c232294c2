// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.attribute;

/** Entity attributes. */
public enum Attribute {
    MAX_HEALTH, MOVEMENT_SPEED
}
