// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

/** A plug-in loaded by the server. */
public interface Plugin extends TabExecutor {

    String getName();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
