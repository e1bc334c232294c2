// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

/** The outgoing plug-in channels per plug-in. */
public final class StandInMessenger implements Messenger {

    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Any channel name is taken unchecked, while Bukkit rejects malformed or reserved names.
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        if (channels != null) channels.remove(channel);
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        return channels != null && channels.contains(channel);
    }

    @Override
    public Set<String> getOutgoingChannels(Plugin plugin) {
        return Set.copyOf(outgoing.getOrDefault(plugin, new HashSet<>()));
    }
}
