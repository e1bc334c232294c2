// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** A player opens a view; cancelled, it does not open. */
public class InventoryOpenEvent extends InventoryEvent implements Cancellable {

    private boolean cancelled;

    public InventoryOpenEvent(InventoryView view) {
        super(view);
    }

    public HumanEntity getPlayer() {
        return view.getPlayer();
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
