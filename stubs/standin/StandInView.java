// Stand-in for the Paper/Bukkit API (host server)
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A player's view. With a menu open: raw slots 0..size-1 are the menu, then 27 storage slots
 * (9-35) and the hotbar (0-8). The player's own view (no menu) is Bukkit's crafting view: 0
 * result, 1-4 grid, 5-8 helmet to boots, 9-35 storage, 36-44 hotbar, 45 off hand.
 */
public final class StandInView implements InventoryView {

    private final StandInPlayer player;
    private final StandInInventory top;
    private final boolean own;

    StandInView(StandInPlayer player, StandInInventory top, boolean own) {
        this.player = player;
        this.top = top;
        this.own = own;
    }

    /** True for the player's own crafting view. */
    boolean own() {
        return own;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public Component title() {
        return top.title();
    }

    @Override
    public ItemStack getCursor() {
        return player.cursor();
    }

    @Override
    public void setCursor(ItemStack item) {
        player.cursor(item);
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        if (own) return rawSlot < 5 ? top : player.getInventory();
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (own) {
            if (rawSlot < 5) return rawSlot;
            if (rawSlot < 9) return 39 - (rawSlot - 5);
            if (rawSlot < 36) return rawSlot;
            if (rawSlot < 45) return rawSlot - 36;
            return StandInPlayerInventory.OFF_HAND;
        }
        int size = top.getSize();
        if (rawSlot < size) return rawSlot;
        int bottom = rawSlot - size;
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    /** The raw slot of a player inventory slot in this view, or -1 when the view does not show it. */
    int rawSlotOf(int playerSlot) {
        if (own) {
            if (playerSlot < 9) return playerSlot + 36;
            if (playerSlot < 36) return playerSlot;
            if (playerSlot < 40) return 8 - (playerSlot - 36);
            return 45;
        }
        if (playerSlot < 9) return top.getSize() + 27 + playerSlot;
        return playerSlot < 36 ? top.getSize() + playerSlot - 9 : -1;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) inventory.setItem(convertSlot(rawSlot), item);
    }

    @Override
    public int countSlots() {
        return own ? 46 : top.getSize() + 36;
    }

    @Override
    public void close() {
        if (player.getOpenInventory() == this) player.closeInventory();
    }
}
