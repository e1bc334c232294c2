// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

import java.util.List;

/** Completes a command's arguments. */
@FunctionalInterface
public interface TabCompleter {

    /** The completions, or null for the default (names of online players). */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
