/*
 * Stand-in for TorvarenCore (small working replacement): what a plug-in shows in the sidebar.
 */
package net.torvaren.core.api;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** Supplies a player's sidebar; asked again on every refresh. */
public interface SidebarProvider {
    Component title(Player player);

    List<Component> lines(Player player);
}
