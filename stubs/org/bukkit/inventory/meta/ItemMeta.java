// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore and other data. */
public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    /** The custom name, or null. */
    Component displayName();

    void displayName(Component name);

    boolean hasLore();

    /** A copy of the lore lines, or null. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasCustomModelData();

    /** The custom model data; 0 when none is set. */
    int getCustomModelData();

    void setCustomModelData(Integer data);

    boolean hasEnchantmentGlintOverride();

    /** The glint override, or null. */
    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
