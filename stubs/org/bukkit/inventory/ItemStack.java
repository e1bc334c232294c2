// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

/** A stack of items: type, amount and meta. */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    /** An empty stack (Paper). */
    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        if (type.isAir()) meta = null;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** Air or no amount (Paper). */
    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    /** A copy of the meta (a fresh one when none is set), or null for air. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return type.isAir() ? null : StandInItemMeta.create(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !((StandInItemMeta) meta).isBlank();
    }

    /** Stores a copy of the meta (null clears it). */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type.isAir()) return false;
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Edits the meta in place (Paper). */
    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        ItemMeta edited = getItemMeta();
        if (edited == null) return false;
        editor.accept(edited);
        return setItemMeta(edited);
    }

    /** Edits the meta as the given type, when it is one (Paper). */
    public <M extends ItemMeta> boolean editMeta(Class<M> metaType, Consumer<? super M> editor) {
        ItemMeta edited = getItemMeta();
        if (!metaType.isInstance(edited)) return false;
        editor.accept(metaType.cast(edited));
        return setItemMeta(edited);
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && Objects.equals(blankToNull(meta), blankToNull(other.meta));
    }

    private static ItemMeta blankToNull(ItemMeta meta) {
        return meta == null || ((StandInItemMeta) meta).isBlank() ? null : meta;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && stack.amount == amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, blankToNull(meta));
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
