// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * What a player's client does, each firing its event as Paper does; a cancelled event's action does
 * not happen (and "[Name] &lt;action&gt; cancelled" is printed). Acting in the world (hold, use,
 * move, drop, ...) first closes an open menu, as the client does. Call on the main thread.
 */
public final class PlayerActions {

    private final StandInServer server;
    private final StandInPlayer player;

    PlayerActions(StandInServer server, StandInPlayer player) {
        this.server = server;
        this.player = player;
    }

    private boolean fire(org.bukkit.event.Event event, String action) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof org.bukkit.event.Cancellable c && c.isCancelled();
        if (cancelled) player.out(action + " cancelled");
        return !cancelled;
    }

    /** The client closes an open menu before it acts in the world (InventoryCloseEvent). */
    private void leaveMenu() {
        if (player.getOpenInventory() != null) player.closeInventory();
    }

    /** Selects hotbar slot 0-8. */
    public void hold(int slot) {
        leaveMenu();
        // Only the slot changes here, and no event is fired. Paper fires a cancellable
        // PlayerItemHeldEvent whenever the held hotbar slot changes.
        player.getInventory().setHeldItemSlot(slot);
    }

    /** Moves within the world; ground says whether the player lands on the ground. */
    public void move(double x, double y, double z, boolean ground) {
        leaveMenu();
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        boolean wasOnGround = player.isOnGround();
        int teleports = player.teleportCount();
        player.place(to);
        player.setOnGround(ground);
        if (ground) player.setFallDistance(0);
        else if (y < from.getY()) player.setFallDistance(player.getFallDistance() + (float) (from.getY() - y));
        PlayerMoveEvent event = new PlayerMoveEvent(player, from.clone(), to.clone());
        boolean moved = fire(event, "move");
        if (player.teleportCount() != teleports) return;
        if (!moved) {
            player.place(from);
            player.setOnGround(wasOnGround);
            return;
        }
        if (!event.getTo().equals(to)) player.teleport(event.getTo());
        else ((StandInWorld) to.getWorld()).visit(to);
    }

    /**
     * Right-clicks (or left-clicks) the air with the held item, optionally sneaking. As in Paper, a
     * right click fires for the main hand when it holds something, then for a filled off hand
     * unless the main hand's use was denied; a left click fires once for the main hand.
     */
    public void use(boolean left, boolean sneak) {
        leaveMenu();
        boolean wasSneaking = player.isSneaking();
        player.setSneaking(sneak);
        StandInPlayerInventory inventory = player.getInventory();
        ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
        ItemStack off = inventory.getItem(StandInPlayerInventory.OFF_HAND);
        if (left) {
            server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, main, null,
                    EquipmentSlot.HAND));
        } else {
            PlayerInteractEvent first = null;
            if (main != null) {
                first = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, main, null, EquipmentSlot.HAND);
                server.getPluginManager().callEvent(first);
            }
            if (off != null && (first == null || first.useItemInHand() != org.bukkit.event.Event.Result.DENY))
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, off, null,
                        EquipmentSlot.OFF_HAND));
        }
        player.setSneaking(wasSneaking);
    }

    /**
     * Clicks a slot: with a menu open a raw slot of the view (menu slots first), else a slot of the
     * player's own inventory (0-8 hotbar, 9-35, 36-39 armour, 40 off hand). key is the hotbar key for
     * NUMBER_KEY, else ignored.
     */
    public void click(int slot, ClickType type, int key) {
        StandInView view = player.currentView();
        int raw = view.own() ? view.rawSlotOf(slot) : slot;
        if (raw < 0 || raw >= view.countSlots()) {
            player.out("click: no slot " + slot);
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, raw, type, type == ClickType.NUMBER_KEY ? key : -1);
        if (!fire(event, "click")) return;
        if (player.currentView() != view) return;
        ItemStack current = view.getItem(raw);
        ItemStack cursor = player.cursor();
        switch (type) {
            case NUMBER_KEY -> {
                ItemStack hotbar = player.getInventory().getItem(key);
                view.setItem(raw, hotbar);
                player.getInventory().setItem(key, current);
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                if (current == null) return;
                view.setItem(raw, shiftMove(view, raw, current.clone()));
            }
            case RIGHT -> {
                if (cursor.isEmpty() && current != null) {
                    ItemStack half = current.clone();
                    half.setAmount((current.getAmount() + 1) / 2);
                    current.setAmount(current.getAmount() - half.getAmount());
                    view.setItem(raw, current.getAmount() > 0 ? current : null);
                    player.cursor(half);
                } else if (!cursor.isEmpty() && (current == null || current.isSimilar(cursor))) {
                    ItemStack one = cursor.clone();
                    one.setAmount(current == null ? 1 : current.getAmount() + 1);
                    view.setItem(raw, one);
                    cursor.setAmount(cursor.getAmount() - 1);
                    player.cursor(cursor.getAmount() > 0 ? cursor : null);
                } else {
                    swap(view, raw, current, cursor);
                }
            }
            default -> {
                if (current != null && !cursor.isEmpty() && current.isSimilar(cursor)) {
                    int moved = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    cursor.setAmount(cursor.getAmount() - moved);
                    player.cursor(cursor.getAmount() > 0 ? cursor : null);
                } else {
                    swap(view, raw, current, cursor);
                }
            }
        }
    }

    private void swap(StandInView view, int raw, ItemStack current, ItemStack cursor) {
        view.setItem(raw, cursor.isEmpty() ? null : cursor);
        player.cursor(current == null ? null : current.clone());
    }

    /** Shift-click: to the other inventory of a menu view; in the own view between hotbar and storage. */
    private ItemStack shiftMove(StandInView view, int raw, ItemStack stack) {
        Inventory clicked = view.getInventory(raw);
        if (!view.own()) {
            Inventory target = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            return target.addItem(stack).get(0);
        }
        int slot = view.convertSlot(raw);
        return slot < 9 ? moveInto(player.getInventory(), 9, 36, stack) : moveInto(player.getInventory(), 0, 9, stack);
    }

    /** Adds the stack to similar stacks, then empty slots, in [from, to); returns what is left or null. */
    private static ItemStack moveInto(Inventory inventory, int from, int to, ItemStack stack) {
        for (int i = from; i < to && stack.getAmount() > 0; i++) {
            ItemStack here = inventory.getItem(i);
            if (here != null && here.isSimilar(stack)) {
                int moved = Math.min(stack.getAmount(), here.getMaxStackSize() - here.getAmount());
                here.setAmount(here.getAmount() + moved);
                stack.setAmount(stack.getAmount() - moved);
            }
        }
        for (int i = from; i < to && stack.getAmount() > 0; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, stack);
                stack.setAmount(0);
            }
        }
        return stack.getAmount() > 0 ? stack : null;
    }

    /** Drags the cursor item over one slot (numbered as for click). */
    public void drag(int slot) {
        StandInView view = player.currentView();
        int raw = view.own() ? view.rawSlotOf(slot) : slot;
        ItemStack cursor = player.cursor();
        if (cursor.isEmpty()) {
            player.out("drag: nothing on the cursor");
            return;
        }
        if (raw < 0 || raw >= view.countSlots()) {
            player.out("drag: no slot " + slot);
            return;
        }
        ItemStack current = view.getItem(raw);
        if (current != null && !current.isSimilar(cursor)) {
            player.out("drag: slot " + slot + " holds another item");
            return;
        }
        ItemStack placed = cursor.clone();
        if (current != null) placed.setAmount(current.getAmount() + cursor.getAmount());
        InventoryDragEvent event = new InventoryDragEvent(view, new ItemStack(Material.AIR, 0), cursor.clone(),
                Map.of(raw, placed));
        if (!fire(event, "drag")) return;
        view.setItem(raw, placed);
        player.cursor(event.getCursor());
    }

    /** Drops one of the held item. */
    public void drop() {
        leaveMenu();
        StandInPlayerInventory inventory = player.getInventory();
        int slot = inventory.getHeldItemSlot();
        ItemStack held = inventory.getItem(slot);
        if (held == null) {
            player.out("drop: nothing in hand");
            return;
        }
        ItemStack before = held.clone();
        ItemStack one = held.clone();
        one.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() <= 0) inventory.setItem(slot, null);
        StandInWorld world = (StandInWorld) player.getWorld();
        StandInItem item = world.dropItem(player.getLocation(), one);
        if (!fire(new PlayerDropItemEvent(player, item), "drop")) {
            item.remove();
            inventory.setItem(slot, before);
        }
    }

    /** Swaps the main and off hand items. */
    public void swap() {
        leaveMenu();
        StandInPlayerInventory inventory = player.getInventory();
        ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
        ItemStack off = inventory.getItem(StandInPlayerInventory.OFF_HAND);
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player,
                off == null ? new ItemStack(Material.AIR, 0) : off.clone(),
                main == null ? new ItemStack(Material.AIR, 0) : main.clone());
        if (!fire(event, "swap")) return;
        inventory.setItem(inventory.getHeldItemSlot(), event.getMainHandItem());
        inventory.setItem(StandInPlayerInventory.OFF_HAND, event.getOffHandItem());
    }

    /** Double-taps jump: starts (or stops) flying when flight is allowed. */
    public void fly() {
        leaveMenu();
        if (!player.getAllowFlight()) {
            player.out("fly: flight is not allowed");
            return;
        }
        boolean start = !player.isFlying();
        if (!fire(new PlayerToggleFlightEvent(player, start), "flight")) return;
        player.setFlying(start);
        if (start) player.setOnGround(false);
    }

    /** Breaks the block under the player's feet. */
    public void breakBlock() {
        leaveMenu();
        Location at = player.getLocation();
        StandInBlock block = new StandInBlock((StandInWorld) at.getWorld(), at.getBlockX(), at.getBlockY() - 1, at.getBlockZ());
        if (block.getType().isAir()) {
            player.out("break: no block there");
            return;
        }
        if (!fire(new BlockBreakEvent(block, player), "break")) return;
        // The block only turns to air: no items drop, and the event's drop setting is never read.
        // Paper drops the block's items in survival unless a listener turns drops off.
        block.setType(Material.AIR);
        player.out("break: " + block.x() + " " + block.y() + " " + block.z() + " is now AIR");
    }

    /** Places the held block in front of the player's feet. */
    public void place() {
        leaveMenu();
        StandInPlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        if (held == null || !held.getType().isBlock()) {
            player.out("place: the held item is not a block");
            return;
        }
        Location at = player.getLocation();
        var direction = at.getDirection();
        StandInBlock block = new StandInBlock((StandInWorld) at.getWorld(),
                at.getBlockX() + (int) Math.round(direction.getX()), at.getBlockY(),
                at.getBlockZ() + (int) Math.round(direction.getZ()));
        // BlockPlaceEvent fires while the block still has its old type, and the new type is set
        // only after the event. In Paper, the placed block is already in the world when the event
        // fires and is put back if the event is cancelled.
        if (!fire(new BlockPlaceEvent(block, held.clone(), player, EquipmentSlot.HAND), "place")) return;
        block.setType(held.getType());
        if (player.getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
            if (held.getAmount() <= 0) inventory.setItem(inventory.getHeldItemSlot(), null);
        }
        player.out("place: " + block.x() + " " + block.y() + " " + block.z() + " is now " + block.getType());
    }

    /** Takes one heart of damage. */
    public void hurt() {
        EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 2);
        if (!fire(event, "damage")) return;
        // Health stops at zero and nothing else happens. Paper fires a PlayerDeathEvent when a
        // player's health reaches zero.
        player.setHealth(Math.max(0, player.getHealth() - event.getDamage()));
        player.out("health: " + player.getHealth());
    }

    /** Loses one food point. */
    public void hunger() {
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(player, Math.max(0, player.getFoodLevel() - 1));
        if (!fire(event, "hunger")) return;
        player.setFoodLevel(event.getFoodLevel());
        player.out("food: " + player.getFoodLevel());
    }

    /** Says something in chat: AsyncChatEvent on a chat thread, then "&lt;Name&gt; text" to every viewer. */
    public void chat(String text) {
        leaveMenu();
        Set<Audience> viewers = new LinkedHashSet<>(server.getOnlinePlayers());
        viewers.add(server.getConsoleSender());
        AsyncChatEvent event = new AsyncChatEvent(true, player, viewers, Component.text(text));
        Thread thread = new Thread(() -> server.getPluginManager().callEvent(event), "Async Chat Thread - " + player.getName());
        thread.start();
        try {
            // The calling thread waits here until every chat listener has finished. Paper handles
            // chat off the main thread, and the main thread does not wait for it.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (event.isCancelled()) {
            player.out("chat cancelled");
            return;
        }
        // The line is always built as "<Name> " plus the message, so a renderer that a listener
        // set on the event is ignored. Paper formats each viewer's line through the event's
        // renderer.
        Component line = Component.text("<" + player.getName() + "> ").append(event.message());
        for (Audience viewer : event.viewers()) viewer.sendMessage(line);
    }
}
