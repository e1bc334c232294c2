// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.core.CorePlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The network's menu theme: frame panes, accent panes and the back and close buttons. */
@Singleton
public final class MenuStyle {

    private static final Material FRAME = Material.GRAY_STAINED_GLASS_PANE;
    private static final Material ACCENT = Material.BLACK_STAINED_GLASS_PANE;

    private final CorePlugin plugin;
    private final LocaleService locale;

    @Inject
    public MenuStyle(CorePlugin plugin, LocaleService locale) {
        this.plugin = plugin;
        this.locale = locale;
    }

    /** Puts a frame pane into every slot that has no button yet. */
    public void fill(Menu menu) {
        MenuButton pane = MenuButton.display(pane(FRAME));
        for (int slot = 0; slot < menu.size(); slot++) {
            if (menu.button(slot).isEmpty()) {
                menu.button(slot, pane);
            }
        }
    }

    /** Puts an accent pane into each given slot that holds a frame pane or nothing; buttons stay. */
    public void accent(Menu menu, List<Integer> slots) {
        MenuButton pane = MenuButton.display(pane(ACCENT));
        for (int slot : slots) {
            if (menu.button(slot).map(button -> button.item().getType() == FRAME).orElse(true)) {
                menu.button(slot, pane);
            }
        }
    }

    /** A "back" button running the action for the clicking player. */
    public MenuButton back(Locale target, Consumer<Player> action) {
        ItemStack item = ItemBuilder.of(Material.ARROW).name(locale.render("menu.back", target)).build();
        return new MenuButton(item, context -> action.accept(context.player()));
    }

    /** A "close" button; the inventory closes after the click is handled. */
    public MenuButton close(Locale target) {
        ItemStack item = ItemBuilder.of(Material.BARRIER).name(locale.render("menu.close", target)).build();
        return new MenuButton(item, context ->
                plugin.getServer().getScheduler().runTask(plugin, context.player()::closeInventory));
    }

    private static ItemStack pane(Material material) {
        return ItemBuilder.of(material).name(Component.empty()).build();
    }
}
