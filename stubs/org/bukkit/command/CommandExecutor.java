// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

/** Runs a command. */
@FunctionalInterface
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
