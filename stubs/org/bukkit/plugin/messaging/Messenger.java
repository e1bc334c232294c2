// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.plugin.messaging;

import java.util.Set;

import org.bukkit.plugin.Plugin;

/** Plug-in message channels to the proxy. */
public interface Messenger {

    void registerOutgoingPluginChannel(Plugin plugin, String channel);

    void unregisterOutgoingPluginChannel(Plugin plugin, String channel);

    void unregisterOutgoingPluginChannel(Plugin plugin);

    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);

    Set<String> getOutgoingChannels(Plugin plugin);
}
