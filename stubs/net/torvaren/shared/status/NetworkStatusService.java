// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.shared.status;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;

import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.core.CorePlugin;
import net.torvaren.shared.config.CoreConfig;

/**
 * Server statuses. This server (its server-id) is online with the players it has; max-players,
 * joinable and state come from its servers.yml status entry when there is one. Every other server
 * has the status servers.yml reports for it, or none.
 */
@Singleton
public final class NetworkStatusService {

    private final CorePlugin plugin;
    private final CoreConfig config;
    private final ServerDirectory directory;

    @Inject
    public NetworkStatusService(CorePlugin plugin, CoreConfig config, ServerDirectory directory) {
        this.plugin = plugin;
        this.config = config;
        this.directory = directory;
    }

    public Optional<ServerStatus> status(String serverName) {
        Optional<ServerStatus> reported = directory.reported(serverName);
        if (!serverName.equalsIgnoreCase(config.serverId())) {
            return reported;
        }
        int players = plugin.getServer().getOnlinePlayers().size();
        return Optional.of(new ServerStatus(true, players,
                reported.map(ServerStatus::maxPlayers).orElse(0),
                reported.map(ServerStatus::joinable).orElse(true),
                reported.map(ServerStatus::state).orElse("online")));
    }
}
