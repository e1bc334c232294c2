// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** A player swaps main and off hand; cancelled, nothing moves. */
public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {

    private ItemStack mainHand;
    private ItemStack offHand;
    private boolean cancelled;

    /** mainHandItem is what goes to the main hand (the former off-hand item), and the other way round. */
    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        super(player);
        this.mainHand = mainHandItem;
        this.offHand = offHandItem;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack item) {
        mainHand = item;
    }

    public ItemStack getOffHandItem() {
        return offHand;
    }

    public void setOffHandItem(ItemStack item) {
        offHand = item;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
