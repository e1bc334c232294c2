/*
 * Declares what other plugins may do with the lobby: query lobby worlds and spawns, move players
 * to spawn or to configured places, open menus, and contribute hotbar items and menu tiles. Each
 * add method returns a Subscription that removes the contribution again, so a plugin can keep the
 * handle and withdraw what it added. The default methods only forward to abstract ones, so an
 * implementation supplies just the world and world-name forms.
 */
package net.torvaren.lobby.api;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.torvaren.api.event.Subscription;
import net.torvaren.api.server.NetworkServer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * What other plugins may do with the lobby.
 *
 * <p>Obtain it from {@link LobbyApi}. It exists only while TorvarenLobby is enabled, so depend on
 * it explicitly rather than assuming the lobby is there.
 */
public interface LobbyService {

    /** The lobby worlds, by name. */
    Set<String> worlds();

    /** Whether {@code world} is a lobby world. */
    boolean isLobbyWorld(World world);

    /** Whether the player is standing in a lobby world. */
    default boolean inLobby(Player player) {
        // Uses the player's current world at the moment of the call, so the answer follows the
        // player as they move between worlds.
        return isLobbyWorld(player.getWorld());
    }

    /** The lobby spawn configured for a world. */
    Optional<Location> spawn(String world);

    /** {@link #spawn(String)}, keyed by the world itself. */
    default Optional<Location> spawn(World world) {
        // Looks up by name only, so the result is whatever spawn(String) holds under this world's
        // name.
        return spawn(world.getName());
    }

    /** The lobby spawn this player would be sent to. */
    Optional<Location> spawnFor(Player player);

    /** Sends the player back to their lobby spawn. Returns whether the player was moved. */
    boolean sendToSpawn(Player player);

    /** Every configured place a player can be sent to, free or premium. */
    List<LobbyInfo> lobbies();

    /** The network lobby servers. */
    List<NetworkServer> lobbyServers();

    /**
     * Sends the player to a configured place.
     *
     * @return whether the player was sent
     */
    boolean travel(Player player, String lobbyId);

    /** Opens a lobby menu for the player. */
    boolean open(Player player, LobbyMenu menu);

    /**
     * Adds an item to the lobby hotbar.
     *
     * @return a handle that removes the item again
     */
    Subscription addHotbarItem(LobbyHotbarItem item);

    /** Rebuilds the lobby hotbar for a player. */
    void refreshHotbar(Player player);

    /**
     * Adds a tile to the navigator.
     *
     * @return a handle that removes the tile again
     */
    Subscription addNavigatorEntry(LobbyMenuEntry entry);

    /**
     * Adds a tile to the profile menu.
     *
     * @return a handle that removes the tile again
     */
    Subscription addProfileEntry(LobbyMenuEntry entry);

    /**
     * Adds a tile to the lobby selector.
     *
     * @return a handle that removes the tile again
     */
    Subscription addSelectorEntry(LobbyMenuEntry entry);
}
