// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player places a block; cancelled, nothing is placed and the item stays. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private final ItemStack itemInHand;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player, EquipmentSlot hand) {
        super(placed);
        this.player = player;
        this.itemInHand = itemInHand;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlockPlaced() {
        return getBlock();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public EquipmentSlot getHand() {
        return hand;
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
