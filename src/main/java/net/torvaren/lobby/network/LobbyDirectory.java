package net.torvaren.lobby.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.stream.Collectors;

import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.LocationsFile;
import net.torvaren.lobby.config.WorldLobby;
import net.torvaren.lobby.world.LobbyWorlds;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.status.LobbySelector;
import net.torvaren.shared.status.NetworkStatusService;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** One place answering "which lobbies exist, who leads, where do you land" -
 *  built on top of ServerDirectory and NetworkStatusService. */
@Singleton
public final class LobbyDirectory {

    private final LobbyPlugin plugin;
    private final LobbySettings settings;
    private final LobbyWorlds worlds;
    private final LocationsFile locations;
    private final ServerDirectory directory;
    private final NetworkStatusService status;
    private final CoreConfig config;

    @Inject
    public LobbyDirectory(LobbyPlugin plugin, LobbySettings settings, LobbyWorlds worlds,
                          LocationsFile locations, ServerDirectory directory,
                          NetworkStatusService status, CoreConfig config) {
        this.plugin = plugin;
        this.settings = settings;
        this.worlds = worlds;
        this.locations = locations;
        this.directory = directory;
        this.status = status;
        this.config = config;
    }

    /** The enabled configured lobby worlds this server actually has loaded. */
    public List<WorldLobby> worldLobbies() {
        // A configured lobby whose world is not loaded is dropped here. Every later world lookup
        // through this list can then expect the world to exist.
        return settings.lobbies().stream()
                .filter(WorldLobby::enabled)
                .filter(lobby -> plugin.getServer().getWorld(lobby.world()) != null)
                .toList();
    }

    /**
     * Id matching ignores case and only searches enabled, loaded lobbies. A disabled lobby's id
     * resolves to empty.
     */
    public Optional<WorldLobby> worldLobby(String id) {
        return worldLobbies().stream().filter(lobby -> lobby.id().equalsIgnoreCase(id)).findFirst();
    }

    /** Network servers in the "lobby" group. */
    public List<NetworkServer> lobbyServers() {
        return directory.byGroup("lobby");
    }

    public boolean isThisServer(NetworkServer server) {
        // Matching ignores case, the same way LobbyArrangement.arrange compares names.
        return server.name().equalsIgnoreCase(config.serverId());
    }

    /* ---------------------------------------------------------------- status */

    public boolean statusKnown() {
        return config.systemEnabled("network-status");
    }

    /** The server's status - always empty while the status system is disabled. */
    public Optional<ServerStatus> status(NetworkServer server) {
        // Callers cannot tell "status disabled" from "no status reported" by this result alone.
        // Use statusKnown for that.
        return statusKnown() ? status.status(server.name()) : Optional.empty();
    }

    /** Every server counts as reachable while the status system is disabled;
     *  otherwise only when its status is present and joinable. */
    public boolean reachable(NetworkServer server) {
        // When status is known but no status is present for the server, it counts as unreachable.
        return !statusKnown() || status(server).map(ServerStatus::joinable).orElse(false);
    }

    /* --------------------------------------------------------------- counting */

    /** Players standing in a world lobby, not counting the excluded player. */
    public int players(WorldLobby lobby, Player exclude) {
        // The world may have been unloaded since worldLobbies() was read, so null is expected
        // here.
        World world = plugin.getServer().getWorld(lobby.world());
        if (world == null) {
            return 0;
        }
        // The excluded player is left out so that someone already in the lobby does not count
        // against its own placement. Passing null excludes no one.
        return (int) world.getPlayers().stream()
                .filter(player -> !player.equals(exclude))
                .count();
    }

    /** Players standing in a world lobby that the viewer can see, the viewer included. */
    public int visiblePlayers(WorldLobby lobby, Player viewer) {
        World world = plugin.getServer().getWorld(lobby.world());
        if (world == null) {
            return 0;
        }
        // The viewer is counted even when hidden from themselves, so the count is never below 1
        // while the viewer stands in this world.
        return (int) world.getPlayers().stream()
                .filter(player -> player.equals(viewer) || viewer.canSee(player))
                .count();
    }

    /* -------------------------------------------------------------- decisions */

    /** True when the viewer passes the target's permission gate. Free targets
     *  pass for everyone. */
    public boolean permitted(Player player, LobbyTarget target) {
        return !target.premium() || player.hasPermission(target.permission());
    }

    /** True when the viewer is already standing at the selected target. World
     *  targets count only when it is the world the player is in; server targets
     *  when they name this server. */
    public boolean isCurrent(Player player, LobbyTarget target) {
        return switch (target) {
            // Compares the world name exactly, unlike the case-insensitive server name match
            // below.
            case LobbyTarget.WorldTarget world -> world.lobby().world().equals(player.getWorld().getName());
            case LobbyTarget.ServerTarget server -> isThisServer(server.server());
        };
    }

    /** Everything the selector offers, arranged see {@link LobbyArrangement}. */
    public List<LobbyTarget> selectorTargets() {
        // Recomputed on every call from live world and directory state. Nothing is cached.
        return LobbyArrangement.arrange(worldLobbies(), lobbyServers(), config.serverId());
    }

    /** True when the selector offers more than one destination. */
    public boolean hasChoice() {
        // Builds the full arrangement just to count it. One server tile alone, or a single world
        // with no servers, gives no choice.
        return selectorTargets().size() > 1;
    }

    /* ------------------------------------------------------------- placement */

    /**
     * Picks a world lobby for a player via {@link LobbySelector}, using the
     * configured distribution strategy and premium auto-join setting. Empty when no
     * hosted lobby has a spawn (see {@link #defaultSpawn} for the fallback chain).
     */
    public Optional<WorldLobby> distribute(Player player) {
        // Lobbies without a spawn are excluded up front. The selector therefore never picks a
        // lobby that would then fail to resolve a spawn.
        List<LobbySelector.Candidate<WorldLobby>> candidates = worldLobbies().stream()
                .filter(lobby -> worlds.spawn(lobby.world()).isPresent())
                .map(lobby -> new LobbySelector.Candidate<>(
                        lobby,
                        players(lobby, player),
                        lobby.softMaxPlayers(),
                        true, // worlds on this server are always reachable
                        lobby.premium(),
                        !lobby.premium() || player.hasPermission(lobby.permission())))
                .toList();
        // Empty whenever no candidates remain, or when the selector rejects them all.
        return LobbySelector.pick(candidates, settings.distribution(), settings.premiumAutoJoin());
    }

    /**
     * Where a joining player lands. With lobby distribution on the selector decides;
     * when that yields nothing (or distribution is off) the fallback chain applies.
     */
    public Optional<Location> joinSpawn(Player player) {
        if (settings.enabled("lobby-distribution")) {
            // A spawn can disappear between distribute and this lookup. The fallback chain below
            // then still applies.
            Optional<Location> chosen = distribute(player)
                    .flatMap(lobby -> worlds.spawn(lobby.world()));
            if (chosen.isPresent()) {
                return chosen;
            }
        }
        return defaultSpawn(player);
    }

    /**
     * Where a player below the void floor gets rescued: their own world's spawn
     * only when it is at or above the floor, otherwise the distributed lobby's
     * spawn, then the fallback chain - each only when above the floor. May return
     * empty.
     */
    public Optional<Location> rescueSpawn(Player player) {
        // The player's current world is tried first, so a rescue keeps them where they are
        // whenever its spawn is above that world's floor.
        Optional<Location> own = worlds.spawn(player.getWorld())
                .filter(this::aboveVoid);
        if (own.isPresent()) {
            return own;
        }
        return distribute(player)
                .flatMap(lobby -> worlds.spawn(lobby.world()))
                .filter(this::aboveVoid)
                .or(() -> defaultSpawn(player).filter(this::aboveVoid));
    }

    /** True when a location sits at or above its world's void floor - or no
     *  floor is configured for that world. */
    public boolean aboveVoid(Location location) {
        OptionalDouble height = worlds.voidHeight(location.getWorld());
        // The check is inclusive: with a floor at 0, y = 0.0 counts as above the void.
        return height.isEmpty() || location.getY() >= height.getAsDouble();
    }

    /**
     * Deterministic fallback chain for landing a player when the {@link LobbySelector}
     * picks nothing (or distribution is off): (1) configured lobby worlds in config
     * order, skipping premium lobbies unless premium auto-join is on and the player
     * has the permission; (2) any other spawn from the locations file whose world
     * is not a premium lobby. Empty only when neither resolves.
     */
    public Optional<Location> defaultSpawn(Player player) {
        // 1) configured lobbies in config order, premium ones gated
        for (WorldLobby lobby : worldLobbies()) {
            // Premium lobbies are only ever used here when premium auto-join is on and the player
            // holds the permission. Otherwise they are skipped even if they are the only ones.
            boolean allowed = !lobby.premium()
                    || (settings.premiumAutoJoin() && player.hasPermission(lobby.permission()));
            Optional<Location> spawn = allowed ? worlds.spawn(lobby.world()) : Optional.empty();
            if (spawn.isPresent()) {
                return spawn;
            }
        }
        // 2) remaining spawns from the locations file, premium worlds skipped
        Set<String> premiumWorlds = settings.lobbies().stream()
                .filter(WorldLobby::premium)
                .map(WorldLobby::world)
                .collect(Collectors.toSet());
        // Iteration order follows the map returned by spawns(). Determinism in this step depends
        // on that map's order.
        for (String world : locations.spawns().keySet()) {
            // Uses all configured premium worlds, including disabled or unloaded ones, so their
            // spawns are never used as a fallback.
            if (premiumWorlds.contains(world)) {
                continue;
            }
            Optional<Location> spawn = worlds.spawn(world);
            if (spawn.isPresent()) {
                return spawn;
            }
        }
        return Optional.empty();
    }

    /* ------------------------------------------------------------- premium */

    /**
     * The single premium destination. An explicit config target wins, resolved against
     * world lobbies first, then network servers. Without a configured target: the first
     * permission-gated world lobby, then the least-loaded premium lobby server other
     * than this one.
     */
    public Optional<LobbyTarget> premium(Player player) {
        String configured = settings.item("premium-lobby").target();
        // The configured target is resolved against world lobbies first. A server with the same
        // name as a lobby id is therefore shadowed.
        if (!configured.isEmpty()) {
            Optional<LobbyTarget> world = worldLobby(configured).map(LobbyTarget.WorldTarget::new);
            return world.isPresent()
                    ? world
                    : directory.byName(configured).map(LobbyTarget.ServerTarget::new);
        }
        // This world lobby is returned without a permission check. The caller gates access, for
        // example through LobbyTravel.premium.
        Optional<WorldLobby> world = worldLobbies().stream().filter(WorldLobby::premium).findFirst();
        if (world.isPresent()) {
            return world.map(LobbyTarget.WorldTarget::new);
        }
        List<LobbyTarget.ServerTarget> servers = lobbyServers().stream()
                .filter(server -> !isThisServer(server))
                .map(LobbyTarget.ServerTarget::new)
                .filter(LobbyTarget::premium)
                .toList();
        if (servers.isEmpty()) {
            return Optional.empty();
        }
        List<LobbySelector.Candidate<LobbyTarget.ServerTarget>> candidates = new ArrayList<>();
        for (LobbyTarget.ServerTarget target : servers) {
            // Offline or unknown servers count as 0 players, which favours them under
            // LEAST_PLAYERS. The reachable flag below is what keeps them out.
            int players = status(target.server()).filter(ServerStatus::online)
                    .map(ServerStatus::players).orElse(0);
            candidates.add(new LobbySelector.Candidate<>(target, players,
                    LobbyArrangement.softMax(target.server()),
                    reachable(target.server()), true,
                    player == null || player.hasPermission(target.permission())));
        }
        return LobbySelector.pick(candidates, LobbySelector.Strategy.LEAST_PLAYERS, true)
                .map(LobbyTarget.class::cast)
                .or(() -> Optional.of(servers.getFirst()));
    }

    /** True when a premium destination exists. */
    public boolean hasPremium() {
        // Passes null on purpose; premium(Player) treats a null player as permitted on the server
        // path.
        return premium(null).isPresent();
    }
}
