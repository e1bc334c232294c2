// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
