// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.torvaren.core.CorePlugin;

import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The network's groups and servers from plugins/TorvarenCore/servers.yml, in file order, plus the
 * status each server entry reports. The file is read again whenever it changes; a missing file is
 * an empty network. In a status section online defaults to true, joinable to online.
 *
 * <pre>
 * groups:
 *   survival:
 *     display-name: "&lt;green&gt;Survival"
 *     properties: {icon: GRASS_BLOCK, description: "..."}
 * servers:
 *   survival-1:
 *     group: survival
 *     display-name: "&lt;green&gt;Survival 1"
 *     properties: {icon: ..., description: ..., permission: ..., soft-max-players: 40}
 *     status: {online: true, players: 12, max-players: 50, joinable: true, state: ingame}
 * </pre>
 */
@Singleton
public final class ServerDirectory {

    private final CorePlugin plugin;
    private final Path file;
    private String loadedAt;
    private Snapshot snapshot = new Snapshot(List.of(), List.of(), Map.of());

    @Inject
    public ServerDirectory(CorePlugin plugin) {
        this.plugin = plugin;
        this.file = plugin.getDataFolder().toPath().resolve("servers.yml");
    }

    public List<ServerGroup> groups() {
        return current().groups();
    }

    public List<NetworkServer> servers() {
        return current().servers();
    }

    public List<NetworkServer> byGroup(String group) {
        return servers().stream().filter(server -> server.inGroup(group)).toList();
    }

    public Optional<NetworkServer> byName(String name) {
        return servers().stream().filter(server -> server.name().equalsIgnoreCase(name)).findFirst();
    }

    /** The status servers.yml reports for a server; empty when its entry has no status section. */
    public Optional<ServerStatus> reported(String name) {
        return Optional.ofNullable(current().statuses().get(name.toLowerCase(Locale.ROOT)));
    }

    private synchronized Snapshot current() {
        String modified = stamp();
        if (modified == null) {
            loadedAt = null;
            snapshot = new Snapshot(List.of(), List.of(), Map.of());
        } else if (!modified.equals(loadedAt)) {
            loadedAt = modified;
            try {
                snapshot = read(YamlConfigurationLoader.builder().path(file).build().load());
            } catch (IOException e) {
                plugin.getLogger().warning("servers.yml could not be read, keeping the last directory: "
                        + e.getMessage());
            }
        }
        return snapshot;
    }

    /** Modification time and size of the file, null when it is missing. */
    private String stamp() {
        try {
            return Files.exists(file) ? Files.getLastModifiedTime(file) + "/" + Files.size(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static Snapshot read(ConfigurationNode root) {
        List<ServerGroup> groups = new ArrayList<>();
        root.node("groups").childrenMap().forEach((key, node) -> groups.add(new ServerGroup(
                key.toString(), node.node("display-name").getString(key.toString()), properties(node))));
        List<NetworkServer> servers = new ArrayList<>();
        Map<String, ServerStatus> statuses = new HashMap<>();
        root.node("servers").childrenMap().forEach((key, node) -> {
            String name = key.toString();
            servers.add(new NetworkServer(name, node.node("group").getString(""),
                    node.node("display-name").getString(name), properties(node)));
            ConfigurationNode status = node.node("status");
            if (!status.virtual()) {
                boolean online = status.node("online").getBoolean(true);
                statuses.put(name.toLowerCase(Locale.ROOT), new ServerStatus(online,
                        status.node("players").getInt(0),
                        status.node("max-players").getInt(0),
                        status.node("joinable").getBoolean(online),
                        status.node("state").getString("")));
            }
        });
        return new Snapshot(List.copyOf(groups), List.copyOf(servers), Map.copyOf(statuses));
    }

    private static Map<String, String> properties(ConfigurationNode node) {
        Map<String, String> properties = new LinkedHashMap<>();
        node.node("properties").childrenMap().forEach((key, value) -> {
            String text = value.getString();
            if (text != null) {
                properties.put(key.toString(), text);
            }
        });
        return properties;
    }

    private record Snapshot(List<ServerGroup> groups, List<NetworkServer> servers,
                            Map<String, ServerStatus> statuses) {
    }
}
