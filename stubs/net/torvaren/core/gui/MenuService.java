// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.torvaren.core.CorePlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Opens menus as chest inventories and runs their buttons. Every click while a menu is on top
 * is cancelled, and so is a drag over it; a click on a menu slot runs that slot's action. Closing (or quitting) forgets
 * the menu.
 */
@Singleton
public final class MenuService implements Listener {

    private final CorePlugin plugin;
    private final Map<UUID, Session> open = new ConcurrentHashMap<>();

    @Inject
    public MenuService(CorePlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player, Menu menu) {
        Session session = new Session(menu.title(), menu.size());
        session.show(menu);
        open.put(player.getUniqueId(), session);
        player.openInventory(session.inventory);
    }

    /** Opens the first page; the arrows turn the page in the same inventory. */
    public void open(Player player, PagedMenu menu) {
        Session session = new Session(menu.title(), menu.size());
        session.showPage(menu, 0);
        open.put(player.getUniqueId(), session);
        player.openInventory(session.inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Session session = open.get(player.getUniqueId());
        if (session == null || event.getInventory().getHolder() != session) {
            return;
        }
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot >= 0 && slot < session.inventory.getSize()) {
            session.menu.button(slot).ifPresent(button ->
                    button.action().accept(new ClickContext(player, event.getClick())));
        }
    }

    /** Nothing can be dragged into an open menu. */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        int size = event.getInventory().getSize();
        if (event.getInventory().getHolder() instanceof Session
                && event.getRawSlots().stream().anyMatch(slot -> slot < size)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Session session = open.get(event.getPlayer().getUniqueId());
        if (session != null && event.getInventory().getHolder() == session) {
            open.remove(event.getPlayer().getUniqueId(), session);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        open.remove(event.getPlayer().getUniqueId());
    }

    /** An open menu; its inventory holds the shown menu's items. */
    private final class Session implements InventoryHolder {

        private final Inventory inventory;
        private Menu menu;

        Session(Component title, int size) {
            this.inventory = plugin.getServer().createInventory(this, size, title);
        }

        void show(Menu shown) {
            menu = shown;
            inventory.clear();
            shown.buttons().forEach((slot, button) -> inventory.setItem(slot, button.item()));
        }

        void showPage(PagedMenu paged, int page) {
            show(paged.page(page, next -> showPage(paged, next)));
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
