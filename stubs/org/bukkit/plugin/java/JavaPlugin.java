// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.plugin.java;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The base of a plug-in's main class; the server sets it up before enabling it. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    public JavaPlugin() {
    }

    /** Called once by the server after construction. */
    public final void init(Server server, String name, File dataFolder, Logger logger) {
        if (this.server != null) throw new IllegalStateException("plug-in already initialised");
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Called by the server: runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable();
        else onDisable();
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** The command this plug-in declared under that name, or null (also after it was removed). */
    public PluginCommand getCommand(String commandName) {
        String alias = commandName.toLowerCase(Locale.ROOT);
        Command command = server.getCommandMap().getCommand(alias);
        if (!(command instanceof PluginCommand pc) || pc.getPlugin() != this)
            command = server.getCommandMap().getCommand(name.toLowerCase(Locale.ROOT) + ":" + alias);
        return command instanceof PluginCommand pc && pc.getPlugin() == this ? pc : null;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
