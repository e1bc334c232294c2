package net.torvaren.lobby.menu;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.torvaren.core.gui.ClickContext;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuStyle;
import net.torvaren.lobby.LobbyPlugin;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The layout shared by all lobby menus: the themed frame from the
 * {@link MenuStyle}, plus the decoration and control items.
 */
@Singleton
public final class MenuKit {

    /** Click action without any effect. */
    public static final Consumer<ClickContext> DECORATION = MenuButton.NOTHING;

    private final LobbyPlugin plugin;
    private final MenuStyle style;

    @Inject
    public MenuKit(LobbyPlugin plugin, MenuStyle style) {
        this.plugin = plugin;
        this.style = style;
    }

    public void fill(Menu menu) {
        style.fill(menu);
    }

    /** Highlights the given slots in the themed frame. */
    public void accent(Menu menu, List<Integer> slots) {
        style.accent(menu, slots);
    }

    public MenuButton decoration(ItemStack item) {
        return MenuButton.display(item);
    }

    /** The themed back button; the action already receives the player. */
    public MenuButton back(Locale l, Consumer<Player> action) {
        return style.back(l, action);
    }

    public MenuButton close(Locale l) {
        return style.close(l);
    }

    /** Closes the inventory in a later tick, after the current click is handled. */
    public void closeLater(Player player) {
        plugin.getServer().getScheduler().runTask(plugin, player::closeInventory);
    }
}
