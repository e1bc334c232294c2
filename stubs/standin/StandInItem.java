// Stand-in for the Paper/Bukkit API (host server)
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in a world. */
public final class StandInItem extends StandInEntity implements Item {

    private ItemStack stack;

    StandInItem(StandInServer server, Location location, ItemStack stack) {
        super(server, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack value) {
        stack = value.clone();
    }
}
