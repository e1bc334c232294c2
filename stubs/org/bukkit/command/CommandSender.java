// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Server;

/** Someone who can run commands: a player or the console. */
public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();

    /** Sends legacy text (section-sign colour codes allowed). */
    void sendMessage(String message);

    Server getServer();
}
