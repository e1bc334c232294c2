// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

import java.util.List;
import java.util.Map;

/** The server's commands by label. */
public interface CommandMap {

    /** Registers a command under its name, its aliases and "fallbackPrefix:name". */
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String label);

    /** Runs a command line (without the slash); false when no command has the label. */
    boolean dispatch(CommandSender sender, String commandLine);

    /** Completions for a command line (without the slash), or null when no command has the label. */
    List<String> tabComplete(CommandSender sender, String commandLine);

    /** Every label with its command; mutable (Paper). */
    Map<String, Command> getKnownCommands();
}
