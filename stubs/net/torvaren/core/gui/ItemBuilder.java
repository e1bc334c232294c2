// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/** Mutable builder for menu and hotbar items. Names and lore are not italic unless they say so. */
public final class ItemBuilder {

    private final Material material;
    private int amount = 1;
    private Component name;
    private List<Component> lore;
    private Boolean glow;
    private OfflinePlayer skullOwner;
    private String headTexture;

    private ItemBuilder(Material material) {
        this.material = material;
    }

    public static ItemBuilder of(Material material) {
        return new ItemBuilder(material);
    }

    public ItemBuilder name(Component name) {
        this.name = name;
        return this;
    }

    public ItemBuilder lore(Component... lines) {
        return lore(List.of(lines));
    }

    public ItemBuilder lore(List<Component> lines) {
        this.lore = new ArrayList<>(lines);
        return this;
    }

    public ItemBuilder glow(boolean glow) {
        this.glow = glow;
        return this;
    }

    public ItemBuilder amount(int amount) {
        this.amount = amount;
        return this;
    }

    /** The head shows this player's skin (player heads only). */
    public ItemBuilder skullOwner(OfflinePlayer owner) {
        this.skullOwner = owner;
        return this;
    }

    /** The head shows this texture value (player heads only). */
    public ItemBuilder headTexture(String texture) {
        this.headTexture = texture;
        return this;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material, amount);
        item.editMeta(meta -> {
            if (name != null) {
                meta.displayName(plain(name));
            }
            if (lore != null) {
                meta.lore(lore.stream().map(ItemBuilder::plain).toList());
            }
            if (glow != null) {
                meta.setEnchantmentGlintOverride(glow);
            }
            if (meta instanceof SkullMeta skull) {
                if (skullOwner != null) {
                    skull.setOwningPlayer(skullOwner);
                }
                if (headTexture != null) {
                    skull.setOwnerTexture(headTexture);
                }
            }
        });
        return item;
    }

    private static Component plain(Component text) {
        return text.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
