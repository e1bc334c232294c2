/*
 * Implements LobbyService for other plugins by delegating to the lobby's worlds, directory,
 * travel, menus and player setup, and to LobbyExtensions for entries those plugins add. Location
 * and lobby queries pass straight through, with selector targets mapped to LobbyInfo records.
 * Adding or removing a hotbar item also schedules a hotbar refresh for online players in lobby
 * worlds. Menu entries are only registered, as the button lists are rebuilt from the registries on
 * each call.
 */
package net.torvaren.lobby.extension;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.torvaren.api.event.Subscription;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.api.LobbyHotbarItem;
import net.torvaren.lobby.api.LobbyInfo;
import net.torvaren.lobby.api.LobbyMenu;
import net.torvaren.lobby.api.LobbyMenuEntry;
import net.torvaren.lobby.api.LobbyService;
import net.torvaren.lobby.menu.LobbyMenus;
import net.torvaren.lobby.network.LobbyArrangement;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.network.LobbyTarget;
import net.torvaren.lobby.network.LobbyTravel;
import net.torvaren.lobby.player.LobbyPlayerSetup;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** The lobby service offered to other plugins. */
@Singleton
public final class PaperLobbyService implements LobbyService {

    private final LobbyPlugin plugin;
    private final LobbyWorlds worlds;
    private final LobbyDirectory lobbies;
    private final LobbyTravel travel;
    private final LobbyMenus menus;
    private final LobbyPlayerSetup setup;
    private final LobbyExtensions extensions;

    @Inject
    public PaperLobbyService(
            LobbyPlugin plugin,
            LobbyWorlds worlds,
            LobbyDirectory lobbies,
            LobbyTravel travel,
            LobbyMenus menus,
            LobbyPlayerSetup setup,
            LobbyExtensions extensions) {
        this.plugin = plugin;
        this.worlds = worlds;
        this.lobbies = lobbies;
        this.travel = travel;
        this.menus = menus;
        this.setup = setup;
        this.extensions = extensions;
    }

    // Locations.

    @Override
    public Set<String> worlds() {
        return this.worlds.names();
    }

    @Override
    public boolean isLobbyWorld(World world) {
        return this.worlds.isLobbyWorld(world);
    }

    @Override
    public Optional<Location> spawn(String world) {
        // A null world gives empty without asking LobbyWorlds.
        return world == null ? Optional.empty() : this.worlds.spawn(world);
    }

    @Override
    public Optional<Location> spawnFor(Player player) {
        return this.lobbies.joinSpawn(player);
    }

    @Override
    public boolean sendToSpawn(Player player) {
        // teleport reports its own success; a player with no spawn gets false.
        return spawnFor(player).map(player::teleport).orElse(false);
    }

    // Lobbies.

    @Override
    public List<LobbyInfo> lobbies() {
        // Each selector target becomes one LobbyInfo through info.
        return this.lobbies.selectorTargets().stream().map(PaperLobbyService::info).toList();
    }

    @Override
    public List<NetworkServer> lobbyServers() {
        return this.lobbies.lobbyServers();
    }

    @Override
    public boolean travel(Player player, String lobbyId) {
        // Ids match case-insensitively and the first match wins, so "Survival" finds a target with
        // id "survival"; a null lobbyId matches nothing.
        Optional<LobbyTarget> target = this.lobbies.selectorTargets().stream()
                .filter(candidate -> candidate.id().equalsIgnoreCase(lobbyId))
                .findFirst();
        target.ifPresent(found -> this.travel.travel(player, found));
        // Reports whether a target was found, not whether the travel succeeded.
        return target.isPresent();
    }

    // Menus.

    @Override
    public boolean open(Player player, LobbyMenu menu) {
        // Only the menu's id is passed on; the result is whatever the menus component returns.
        return this.menus.open(player, menu.id());
    }

    // Hotbar and menu entries.

    @Override
    public Subscription addHotbarItem(LobbyHotbarItem item) {
        // register throws on an invalid or duplicate item, before any refresh is scheduled.
        Subscription registered = this.extensions.hotbar().register(item);
        refreshLobbyPlayers();
        // The returned subscription also refreshes after removal, so the item leaves players'
        // hotbars; a second unsubscribe removes nothing but still schedules a refresh.
        return () -> {
            registered.unsubscribe();
            refreshLobbyPlayers();
        };
    }
    @Override
    public void refreshHotbar(Player player) {
        // Offline players and players outside a lobby world are left untouched.
        if (player.isOnline() && this.worlds.isLobbyWorld(player.getWorld())) {
            this.setup.refreshItems(player);
        }
    }
    @Override
    public Subscription addNavigatorEntry(LobbyMenuEntry entry) {
        // No refresh here.
        return this.extensions.navigator().register(entry);
    }

    @Override
    public Subscription addProfileEntry(LobbyMenuEntry entry) {
        return this.extensions.profile().register(entry);
    }

    @Override
    public Subscription addSelectorEntry(LobbyMenuEntry entry) {
        return this.extensions.selector().register(entry);
    }

    /** Refreshes the hotbar of every online player on the main thread, if the plugin is still enabled. */
    private void refreshLobbyPlayers() {
        // Bukkit refuses to schedule tasks for a disabled plugin, so the refresh is skipped once
        // the plugin is shut down.
        if (!this.plugin.isEnabled()) {
            return;
        }
        // runTask defers the loop to the main server thread on a later tick instead of running it
        // inside the caller.
        this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
            for (Player online : this.plugin.getServer().getOnlinePlayers()) {
                refreshHotbar(online);
            }
        });
    }

    private static LobbyInfo info(LobbyTarget target) {
        // World targets report their world name and the lobby's configured soft maximum; server
        // targets report the server name and a soft maximum computed by LobbyArrangement.
        return switch (target) {
            case LobbyTarget.WorldTarget world -> new LobbyInfo(
                    world.id(),
                    world.displayName(),
                    LobbyInfo.Kind.WORLD,
                    world.lobby().world(),
                    world.permission(),
                    world.lobby().softMaxPlayers());
            case LobbyTarget.ServerTarget server -> new LobbyInfo(
                    server.id(),
                    server.displayName(),
                    LobbyInfo.Kind.SERVER,
                    server.server().name(),
                    server.permission(),
                    LobbyArrangement.softMax(server.server()));
        };
    }
}
