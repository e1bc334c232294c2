/*
 * Turns main-hand clicks on recognised lobby items into exactly one action, and stops those items
 * from being moved, dragged, swapped or dropped. onInteract cancels vanilla use. It then tries a
 * custom-items entry, then an extension item, then the built-in id switch, and each branch is
 * gated by the shared per-player debounce. onDrop stamps lastDrop for the player, and onInteract
 * reads that stamp to ignore left-click swing echoes. Inventory click locking applies only in
 * lobby worlds outside build mode, while drag, swap and drop locking apply everywhere. onQuit
 * clears both per-player stores.
 */
package net.torvaren.lobby.listener;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.lobby.action.ActionRunner;
import net.torvaren.lobby.action.ItemAction;
import net.torvaren.lobby.action.ItemClick;
import net.torvaren.lobby.api.HotbarClick;
import net.torvaren.lobby.api.LobbyHotbarItem;
import net.torvaren.lobby.config.CustomItem;
import net.torvaren.lobby.cosmetics.CosmeticEntries;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.item.LobbyItems;
import net.torvaren.lobby.menu.LobbyMenus;
import net.torvaren.lobby.menu.NickToolMenu;
import net.torvaren.lobby.network.LobbyTravel;
import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.player.PlayerHiderService;
import net.torvaren.lobby.player.SilentLobbyService;
import net.torvaren.lobby.util.CooldownTracker;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * <p>Handles clicks on the lobby hotbar items and locks those items in place. It does these jobs:</p>
 * <ul>
 *   <li><b>Lock it down.</b> Moving, dragging, swapping and dropping a hotbar carrier is denied:
 *       a player may never take or rearrange a hotbar carrier.</li>
 *   <li><b>Resolve a click to one branch.</b> On clicking a hotbar item:
 *       a {@code custom-items} entry wins, then a {@link LobbyHotbarItem} from an extension;
 *       the built-in navigator, lobby selector, profile, premium lobby, player hider, nick tool,
 *       silent lobby and cosmetics items are handled directly.</li>
 *   <li><b>Cooldowns.</b> One timestamp check per player; no repeating task
 *       (see {@link CooldownTracker}).</li>
 * </ul>
 *
 * <p>Only main-hand interacts are handled, and each interact is routed to <em>exactly one</em>
 * branch, which calls {@link CooldownTracker#tryUse} at most once.</p>
 *
 * <p>Drop locking covers pressing Q with the item selected ({@link PlayerDropItemEvent});
 * inventory clicks involving a carrier are cancelled in {@link InventoryClickEvent}.</p>
 */
@Singleton
public final class HotbarListener implements Listener {

    /** Interact events fired within this window of a drop are swing echoes, not clicks. */
    private static final long DROP_SWING_MILLIS = 150L;

    /** Minimum time between two handled hotbar clicks of the same player. */
    private static final Duration CLICK_DEBOUNCE = Duration.ofMillis(200L);

    /**
     * Collaborators set once by injection. Only items, worlds and buildMode serve the lockdown
     * handlers; the rest are used by onInteract alone.
     */
    private final LobbyItems items;
    private final LobbyMenus menus;
    private final PlayerHiderService hider;
    private final BuildModeService buildMode;
    private final LobbyWorlds worlds;
    private final LobbyTravel travel;
    private final ActionRunner actions;

    /** The nick tool's GUI. Opened directly, not routed through an action type. */
    private final NickToolMenu nickTool;

    /** Silent-lobby toggle. Used directly, not routed through an action type. */
    private final SilentLobbyService silent;

    /** Routes a click on an extension item to the extension. */
    private final LobbyExtensions extensions;

    /** Opens the cosmetics GUI; resolved lazily through a {@link Provider}. */
    private final Provider<CosmeticEntries> cosmetics;

    /** Post-click debounce: one timestamp per player, no repeating task. */
    private final CooldownTracker debounce = new CooldownTracker(CLICK_DEBOUNCE);

    /** Most recent drop timestamp per player, used to tell a drop's swing echo apart. */
    private final Map<UUID, Long> lastDrop = new ConcurrentHashMap<>();

    /**
     * Guice constructor injection. cosmetics stays a Provider, and get() is called only inside the
     * cosmetics branch of onInteract.
     */
    @Inject
    public HotbarListener(
            final LobbyItems items,
            final LobbyMenus menus,
            final PlayerHiderService hider,
            final BuildModeService buildMode,
            final LobbyWorlds worlds,
            final LobbyTravel travel,
            final ActionRunner actions,
            final NickToolMenu nickTool,
            final SilentLobbyService silent,
            final LobbyExtensions extensions,
            final Provider<CosmeticEntries> cosmetics) {
        this.items = items;
        this.menus = menus;
        this.hider = hider;
        this.buildMode = buildMode;
        this.worlds = worlds;
        this.travel = travel;
        this.actions = actions;
        this.nickTool = nickTool;
        this.silent = silent;
        this.extensions = extensions;
        this.cosmetics = cosmetics;
    }

    // -- interact ----------------------------------------------------------

    @EventHandler
    public void onInteract(final PlayerInteractEvent event) {
        // Only the four click actions continue. Anything else, such as a physical trigger, returns
        // before any cancellation.
        final Action action = event.getAction();
        final boolean leftClick = action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;
        final boolean rightClick = action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
        if (!leftClick && !rightClick) {
            return;
        }
        // Act only on the main-hand event.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // This id drives every later step: the custom-items lookup, the extension lookup and the
        // built-in switch keys.
        final Optional<String> id = this.items.itemId(event.getItem());
        if (id.isEmpty()) {
            return; // not one of our items: leave vanilla interaction alone
        }

        // Deny the vanilla use of every recognised item.
        event.setCancelled(true);
        event.setUseItemInHand(Event.Result.DENY);

        final Player player = event.getPlayer();
        // One timestamp feeds both the drop-echo window and the debounce, so both checks compare
        // the same instant.
        final long now = System.currentTimeMillis();

        // The left-click interact that follows a drop is part of the swing, not a click.
        // A right-click after a drop stays a real use.
        if (leftClick && now - this.lastDrop.getOrDefault(player.getUniqueId(), 0L) < DROP_SWING_MILLIS) {
            // Example: a drop stamped at 1000 and a left-click at 1100 gives 100 < 150, so it is
            // ignored; at 1160 the gap is 160 and the click proceeds. A player with no drop
            // defaults to 0, so the gap is huge and never blocks.
            return;
        }

        // Resolve the item to one action branch, then run it behind a single debounce check.
        // A custom item's action list wins over the extension registry, which wins over
        // the built-in items; a custom item with nothing to do fires nothing and uses no debounce.
        final Optional<CustomItem> custom = this.items.customItem(id.get());
        if (custom.isPresent()) {
            // The action list is chosen by both click side and sneaking, so each of the four
            // combinations can carry its own list.
            final List<ItemAction> list =
                    custom.get().actionsFor(ItemClick.of(leftClick, player.isSneaking()));
            // The empty-list test runs first, so tryUse is never reached and the debounce window
            // is not consumed when there is nothing to run.
            if (list.isEmpty() || !this.debounce.tryUse(player.getUniqueId(), now)) {
                return;
            }
            // Runs the whole list for this click; the return below keeps the extension and
            // built-in branches from also firing.
            this.actions.run(player, list);
            return;
        }

        // Reached only when no custom-items entry matched, so a custom entry with the same id
        // shadows an extension item.
        final Optional<LobbyHotbarItem> extension = this.extensions.hotbarItem(id.get());
        if (extension.isPresent()) {
            if (!this.debounce.tryUse(player.getUniqueId(), now)) {
                return;
            }
            // Extensions receive left-clicks as well as right-clicks, together with the sneak
            // state, unlike the built-in items.
            this.extensions.click(
                    extension.get(),
                    new HotbarClick(player, leftClick, player.isSneaking()));
            return;
        }

        // The built-in items open on right-click only; a left-click on them is blocked above
        // without firing.
        if (!rightClick || !this.debounce.tryUse(player.getUniqueId(), now)) {
            // rightClick is tested before tryUse, so a left-click on a built-in item returns
            // without starting a debounce window.
            return;
        }
        switch (id.get()) {
            case "navigator" -> this.menus.openNavigator(player);
            case "lobby-selector" -> this.menus.openLobbies(player);
            case "profile" -> this.menus.openProfile(player);
            case "premium-lobby" -> this.travel.premium(player);
            case "player-hider" -> this.hider.toggle(player);
            case "nick-tool" -> this.nickTool.open(player);
            case "silent-lobby" -> this.silent.toggle(player);
            // The CosmeticEntries instance is resolved from the Provider at click time, just
            // before opening.
            case "cosmetics" -> this.cosmetics.get().open(player, null);
            // An id that matched none of the names above has already been cancelled and has used
            // the debounce; nothing more happens.
            default -> {
            }
        }
    }

    // -- lockdown ----------------------------------------------------------

    /** Hotbar carriers are never movable or takeable in a lobby world outside build mode. */
    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
        // Clicks by non-player entities are left alone.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Outside lobby worlds and in build mode the inventory stays free.
        if (!this.worlds.isLobbyWorld(player.getWorld()) || this.buildMode.active(player)) {
            return;
        }

        final ItemStack current = event.getCurrentItem();
        final ItemStack cursor = event.getCursor();
        // Both the slot's item and the cursor are checked, so neither picking up a carrier nor
        // placing one into a slot goes through.
        if (this.items.isLobbyItem(current) || this.items.isLobbyItem(cursor)) {
            event.setCancelled(true);
            return;
        }
        // A number-key swap could otherwise pull a hotbar item out via a normal slot.
        final int hotbar = event.getHotbarButton();
        // getHotbarButton is -1 unless a number key was pressed, so only a real number-key swap
        // reaches the inventory lookup.
        if (hotbar >= 0 && this.items.isLobbyItem(player.getInventory().getItem(hotbar))) {
            event.setCancelled(true);
        }
    }

    /** Deny dragging when the dragged item is a hotbar carrier. */
    @EventHandler
    public void onInventoryDrag(final InventoryDragEvent event) {
        // The dragged stack is the old cursor. Unlike the click handler, this check ignores world
        // and build mode.
        if (this.items.isLobbyItem(event.getOldCursor())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSwapHandItems(final PlayerSwapHandItemsEvent event) {
        // Never swap a carrier between main hand and offhand.
        if (this.items.isLobbyItem(event.getMainHandItem()) || this.items.isLobbyItem(event.getOffHandItem())) {
            // Either hand holding a carrier blocks the swap, so a carrier can neither leave the
            // main hand nor enter it from the offhand.
            event.setCancelled(true);
        }
    }

    // -- drop lock ---------------------------------------------------------

    /** Drop lock for the keypress path (Q with the item selected). */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(final PlayerDropItemEvent event) {
        // Stamp every drop so the interact echo that trails a swing is told apart from a click.
        this.lastDrop.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        // Not gated on world or build mode: a carrier is never dropped.
        if (this.items.isLobbyItem(event.getItemDrop().getItemStack())) {
            // At LOWEST priority this handler runs before other drop listeners, so they already
            // see the drop as cancelled. The timestamp above is written for every drop, including
            // non-carrier ones.
            event.setCancelled(true);
        }
    }

    // -- lifecycle ---------------------------------------------------------

    /** Evict a departing player so a UUID-keyed entry never outlives it. */
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        final UUID id = event.getPlayer().getUniqueId();
        // Removing the drop stamp and the debounce entry on quit keeps both per-player stores from
        // growing with every player that ever joined.
        this.lastDrop.remove(id);
        this.debounce.clear(id);
    }
}
