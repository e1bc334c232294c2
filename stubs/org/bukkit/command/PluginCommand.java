// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.plugin.Plugin;

/** A command declared in a plugin.yml. */
public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
        this.executor = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owner : executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    /** Runs the executor; when it returns false the usage is sent, as in Bukkit. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled())
            throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + owner.getName()
                    + " - plugin is disabled.");
        if (!testPermissionSilent(sender)) {
            sender.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command."));
            return true;
        }
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n"))
                sender.sendMessage(Component.text(line));
        }
        return success;
    }

    /** The completer's answer, else the executor's when it completes too, else the default. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        if (completer != null) result = completer.onTabComplete(sender, this, alias, args);
        else if (executor instanceof TabCompleter tab) result = tab.onTabComplete(sender, this, alias, args);
        return result == null ? super.tabComplete(sender, alias, args) : result;
    }
}
