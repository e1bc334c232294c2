// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** The meta of an item: name, lore, model data, glint and data container. */
public class StandInItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Boolean glint;
    private StandInDataContainer data = new StandInDataContainer();

    /** A fresh meta for the type (a skull meta for player heads). */
    public static ItemMeta create(Material type) {
        // Only player heads get their own meta here and every other type gets the plain meta,
        // while Bukkit gives many types a meta of their own (potions, books, leather armour and
        // more).
        return type == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
    }

    /** True when nothing is set. */
    public boolean isBlank() {
        return displayName == null && lore == null && customModelData == null && glint == null && data.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        lore = lines == null || lines.isEmpty() ? null : List.copyOf(lines);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        // Unset model data reads as 0 here, whereas Bukkit throws an IllegalStateException and
        // wants hasCustomModelData checked first.
        return customModelData == null ? 0 : customModelData;
    }

    @Override
    public void setCustomModelData(Integer value) {
        customModelData = value;
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glint != null;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && sameAs((StandInItemMeta) other);
    }

    protected boolean sameAs(StandInItemMeta other) {
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && Objects.equals(glint, other.glint)
                && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, glint, data);
    }

    @Override
    public String toString() {
        return "meta{name=" + Text.plain(displayName) + ", lore=" + (lore == null ? 0 : lore.size())
                + ", model=" + customModelData + ", glint=" + glint + ", data=" + data + "}";
    }
}
