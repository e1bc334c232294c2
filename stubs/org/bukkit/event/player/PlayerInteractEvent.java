// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player clicks with an item or on a block. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;
    private Result useBlock;
    private Result useItem;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
        this.useBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
        this.useItem = item == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction() {
        return action;
    }

    /** The item used, or null for an empty hand. */
    public ItemStack getItem() {
        return item;
    }

    public boolean hasItem() {
        return item != null;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useInteractedBlock() {
        return useBlock;
    }

    public void setUseInteractedBlock(Result result) {
        useBlock = result;
    }

    public Result useItemInHand() {
        return useItem;
    }

    public void setUseItemInHand(Result result) {
        useItem = result;
    }

    /** Cancelled means both the block and the item use are denied, as in Bukkit. */
    @Override
    public boolean isCancelled() {
        return useBlock == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        setUseInteractedBlock(cancel ? Result.DENY : useBlock == Result.DENY ? Result.DEFAULT : useBlock);
        setUseItemInHand(cancel ? Result.DENY : useItem == Result.DENY ? Result.DEFAULT : useItem);
    }
}
