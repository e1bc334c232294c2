// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/** Who clicked a menu button, and how. */
public record ClickContext(Player player, ClickType clickType) {
}
