// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A command: name, aliases and what runs it. */
public abstract class Command {

    private final String name;
    private List<String> aliases;
    private String description;
    private String usageMessage;
    private String permission;
    private CommandMap commandMap;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    /** Runs the command; false when it was not handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Completions for the arguments; by default the visible online players whose names start with the last one. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (args.length == 0) return List.of();
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        Player self = sender instanceof Player p ? p : null;
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if ((self == null || self.canSee(player)) && player.getName().toLowerCase(Locale.ROOT).startsWith(last))
                names.add(player.getName());
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Command setDescription(String description) {
        this.description = description == null ? "" : description;
        return this;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** True when the sender may use the command (no permission set, or the sender has it). */
    public boolean testPermissionSilent(CommandSender sender) {
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    /** Remembers the map the command is registered in; false when it is in another one. */
    public boolean register(CommandMap map) {
        if (commandMap != null && commandMap != map) return false;
        commandMap = map;
        return true;
    }

    /** Forgets the map; like Bukkit this does not remove the map's entries. */
    public boolean unregister(CommandMap map) {
        if (commandMap != map) return false;
        commandMap = null;
        return true;
    }

    public boolean isRegistered() {
        return commandMap != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
