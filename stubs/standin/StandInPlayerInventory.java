// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand. */
public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    static final int OFF_HAND = 40;
    private int held;

    StandInPlayerInventory(HumanEntity owner) {
        super(owner, 41, Component.text("Inventory"));
    }

    @Override
    protected int addOrder() {
        return 36;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, 36);
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        if (items.length > 36)
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected 36 or less");
        for (int i = 0; i < 36; i++) setItem(i, i < items.length ? items[i] : null);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), 36, 40);
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        // Entries past the fourth are silently ignored here, where CraftBukkit throws
        // IllegalArgumentException for more than four armour items.
        for (int i = 0; i < 4; i++) setItem(36 + i, i < items.length ? items[i] : null);
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public int getHeldItemSlot() {
        return held;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
