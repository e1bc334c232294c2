// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots of items. Like Bukkit, setItem stores a copy and getItem returns the stored stack itself
 * (edits show), null for an empty slot.
 */
public class StandInInventory implements Inventory {

    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title == null ? Component.text("Chest") : title;
    }

    /** The title a view of it shows. */
    public Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.isEmpty() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = getItem(i);
        return copy;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length)
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected "
                    + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null item throws NullPointerException here, where CraftBukkit rejects it up front
            // with IllegalArgumentException.
            ItemStack rest = items[i].clone();
            for (int slot = 0; slot < addOrder(); slot++) {
                ItemStack here = slots[slot];
                if (here != null && here.isSimilar(rest) && here.getAmount() < here.getMaxStackSize()) {
                    int moved = Math.min(rest.getAmount(), here.getMaxStackSize() - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
                if (rest.getAmount() <= 0) break;
            }
            while (rest.getAmount() > 0) {
                int empty = firstEmpty();
                if (empty < 0) break;
                ItemStack placed = rest.clone();
                placed.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                slots[empty] = placed;
                rest.setAmount(rest.getAmount() - placed.getAmount());
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }

    /** How many leading slots addItem and firstEmpty use. */
    protected int addOrder() {
        return slots.length;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < addOrder(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(getContents()).allMatch(item -> item == null);
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public void clear(int index) {
        slots[index] = null;
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    void addViewer(HumanEntity viewer) {
        viewers.add(viewer);
    }

    void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }
}
