/*
 * Applies and undoes the lobby state on a player: adventure mode, full health and food,
 * double-jump flight and the menu hotbar from LobbyItems. Build mode gates this state: a building
 * player keeps their game mode and gets no menu items. stopBuilding wipes the building inventory
 * before re-entering. Flight is changed only when double-jump is enabled and the player is not in
 * creative or spectator mode, and leave also spares vanished players and those holding a flight
 * grant.
 */
package net.torvaren.lobby.player;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.core.essentials.FlightGrants;
import net.torvaren.core.vanish.VanishService;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.item.LobbyItems;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Prepares players entering the lobby and cleans up when they leave. Flight for double jump is
 * only granted where it is enabled, and never managed in creative or spectator mode.
 */
@Singleton
public final class LobbyPlayerSetup {

    private final LobbySettings settings;
    private final LobbyItems items;
    private final PlayerHiderService hider;
    private final BuildModeService buildMode;
    private final VanishService vanish;
    private final FlightGrants grants;
    private final SilentLobbyService silent;

    @Inject
    public LobbyPlayerSetup(LobbySettings settings,
                            LobbyItems items,
                            PlayerHiderService hider,
                            BuildModeService buildMode,
                            VanishService vanish,
                            FlightGrants grants,
                            SilentLobbyService silent) {
        this.settings = settings;
        this.items = items;
        this.hider = hider;
        this.buildMode = buildMode;
        this.vanish = vanish;
        this.grants = grants;
        this.silent = silent;
    }

    /** Stands the player up inside the lobby and seats them on the menu hotbar. */
    public void enter(Player player, boolean clearInventory) {
        if (clearInventory) player.getInventory().clear();
        // A player in build mode keeps their current game mode.
        if (!buildMode.active(player)) player.setGameMode(GameMode.ADVENTURE);
        restore(player);

        // flightManaged reads the game mode after it has been set above, so a player not in build
        // mode is in adventure mode by now and always qualifies.
        if (settings.enabled("double-jump") && flightManaged(player)) {
            // enter only ever turns flight permission on; turning it off is left to leave.
            player.setAllowFlight(true);
        }

        // The hider state is passed along so the items match whether this player is hiding others.
        if (!buildMode.active(player)) items.give(player, hider.hiding(player));
    }

    /** Removes the menu items when the player starts building. */
    public void startBuilding(Player player) {
        items.removeAll(player);
    }

    /** Clears the inventory used for building and puts the player back into the lobby. */
    public void stopBuilding(Player player) {
        PlayerInventory inventory = player.getInventory();
        // A new array of the same length holds only nulls, which clears every storage slot while
        // leaving armor untouched; the off-hand is cleared separately.
        inventory.setStorageContents(new ItemStack[inventory.getStorageContents().length]);
        inventory.setItemInOffHand(null);

        // false is passed because the inventory was just emptied; entering again restores health
        // and food, resets flight and gives back the menu items.
        enter(player, false);
    }

    /** Strips the player off the lobby surface when they head to a server or leave. */
    public void leave(Player player) {
        items.removeAll(player);
        // Silent mode ends with the lobby, so it does not carry over to where the player goes
        // next.
        silent.end(player);

        // Vanished players and players with a flight grant keep their flight.
        if (settings.enabled("double-jump") && flightManaged(player)
                && !vanish.vanished(player) && !grants.granted(player)) {
            // Flying is stopped before permission is removed, so an airborne player is dropped
            // rather than left flying.
            player.setFlying(false);
            player.setAllowFlight(false);
        }
    }

    /** Removes the player's menu items without touching anything else. */
    public void removeItems(Player player) {
        items.removeAll(player);
    }

    /** Puts the current menu items back, unless the player is in build mode. */
    public void refreshItems(Player player) {
        if (!buildMode.active(player)) items.give(player, hider.hiding(player));
    }

    private static boolean flightManaged(Player player) {
        GameMode mode = player.getGameMode();
        return mode != GameMode.CREATIVE && mode != GameMode.SPECTATOR;
    }

    private static void restore(Player player) {
        // The attribute may be null, in which case health falls back to 20.
        AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);

        player.setHealth(maxHealth != null ? maxHealth.getValue() : 20);
        // 20 is the full food bar, and saturation is topped up to the same value.
        player.setFoodLevel(20);
        player.setSaturation(20f);
        // Zero fire ticks puts out any fire the player carried in.
        player.setFireTicks(0);
    }
}
