// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

/** Both a command executor and a tab completer. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}
