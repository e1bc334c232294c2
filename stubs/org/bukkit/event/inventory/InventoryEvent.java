// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An event about an open inventory view. */
public abstract class InventoryEvent extends Event {

    protected final InventoryView view;

    protected InventoryEvent(InventoryView view) {
        this.view = view;
    }

    /** The view's top inventory. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public InventoryView getView() {
        return view;
    }

    public List<HumanEntity> getViewers() {
        return view.getTopInventory().getViewers();
    }
}
