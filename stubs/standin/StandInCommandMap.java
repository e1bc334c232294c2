// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/** Commands by lower-case label, including "prefix:label"; getKnownCommands is the live map. */
public final class StandInCommandMap implements CommandMap {

    private final StandInServer server;
    private final Map<String, Command> known = new LinkedHashMap<>();

    StandInCommandMap(StandInServer server) {
        this.server = server;
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = label(command.getName(), prefix, command);
        for (String alias : command.getAliases()) label(alias, prefix, command);
        command.register(this);
        return registered;
    }

    private boolean label(String label, String prefix, Command command) {
        String lower = label.toLowerCase(Locale.ROOT).trim();
        known.put(prefix + ":" + lower, command);
        return known.putIfAbsent(lower, command) == null;
    }

    @Override
    public Command getCommand(String label) {
        return known.get(label.toLowerCase(Locale.ROOT));
    }

    /** Runs the command; an exception is logged and answered as Paper does. */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0) return false;
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = getCommand(label);
        if (command == null) return false;
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            server.log("ERROR", "Unhandled exception executing command '" + label + "' in " + command, e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command",
                    NamedTextColor.RED));
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            String start = commandLine.toLowerCase(Locale.ROOT);
            // Labels come back bare and unfiltered. Bukkit's command map puts "/" before them for
            // a player and leaves out commands the sender lacks permission for.
            return known.keySet().stream().filter(label -> label.startsWith(start)).sorted().toList();
        }
        String label = commandLine.substring(0, space).toLowerCase(Locale.ROOT);
        Command command = getCommand(label);
        if (command == null) return null;
        String[] args = commandLine.substring(space + 1).split(" ", -1);
        return command.tabComplete(sender, label, args);
    }

    @Override
    public Map<String, Command> getKnownCommands() {
        return known;
    }
}
