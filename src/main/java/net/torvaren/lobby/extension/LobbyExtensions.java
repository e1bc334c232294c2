/*
 * Holds four EntryRegistry instances, one for hotbar items and three for menu entries, and turns
 * their entries into what a player sees. hotbarIcons and buttons walk a registry's sorted list,
 * ask each entry through call whether it is visible and for its icon, and skip entries that throw,
 * answer false or null, or give an empty item. Icons are cloned before use, so the entry's own
 * ItemStack is not handed on. Hotbar clicks come back as a tagged id of the form api:<id>, which
 * hotbarItem resolves before click runs it.
 */
package net.torvaren.lobby.extension;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.torvaren.core.gui.MenuButton;
import net.torvaren.lobby.api.HotbarClick;
import net.torvaren.lobby.api.LobbyHotbarItem;
import net.torvaren.lobby.api.LobbyMenuEntry;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Holds the lobby entries registered through the API. */
@Singleton
public final class LobbyExtensions {

    /** Prefix marking a tagged id as an api hotbar item: {@code api:<id>}. */
    public static final String HOTBAR_PREFIX = "api:";

    public record HotbarIcon(String id, int slot, ItemStack item) {
    }

    /**
     * Hotbar items are sorted by slot and rejected unless the slot is 0 to 8; only ids must be
     * unique, so two items may name the same slot.
     */
    private final EntryRegistry<LobbyHotbarItem> hotbar = new EntryRegistry<>(
            "lobby hotbar item", LobbyHotbarItem::id, LobbyHotbarItem::slot, item -> HotbarSlots.problem(item.slot()));
    private final EntryRegistry<LobbyMenuEntry> navigator = menuEntries("navigator entry");
    private final EntryRegistry<LobbyMenuEntry> profile = menuEntries("profile entry");
    private final EntryRegistry<LobbyMenuEntry> selector = menuEntries("lobby selector entry");

    public EntryRegistry<LobbyHotbarItem> hotbar() {
        return this.hotbar;
    }

    public EntryRegistry<LobbyMenuEntry> navigator() {
        return this.navigator;
    }

    public EntryRegistry<LobbyMenuEntry> profile() {
        return this.profile;
    }

    public EntryRegistry<LobbyMenuEntry> selector() {
        return this.selector;
    }

    // Hotbar.

    /** Visible items only, each with a copy of its icon. */
    public List<HotbarIcon> hotbarIcons(Player player) {
        List<HotbarIcon> icons = new ArrayList<>();
        for (LobbyHotbarItem entry : this.hotbar.all()) {
            // Visibility and icon are separate guarded calls; an exception or a null Boolean
            // counts as hidden.
            if (!this.hotbar.call(entry, () -> entry.visible(player)).orElse(false)) {
                continue;
            }
            this.hotbar.call(entry, () -> entry.icon(player))
                    .filter(icon -> !icon.isEmpty())
                    .ifPresent(icon -> icons.add(new HotbarIcon(entry.id(), entry.slot(), icon.clone())));
        }
        return icons;
    }

    /** Resolves a tagged id to its hotbar item — by stored id, never by slot. */
    public Optional<LobbyHotbarItem> hotbarItem(String taggedId) {
        // For example "api:daily" looks up "daily"; null or a string without the prefix gives
        // empty, and "api:" alone looks up "", which matches no valid id.
        return taggedId != null && taggedId.startsWith(HOTBAR_PREFIX)
                ? this.hotbar.get(taggedId.substring(HOTBAR_PREFIX.length()))
                : Optional.empty();
    }

    public void click(LobbyHotbarItem item, HotbarClick click) {
        // TRUE is returned only because call needs a value; the result is dropped, and a failing
        // click is just logged.
        this.hotbar.call(item, () -> {
            item.click(click);
            return Boolean.TRUE;
        });
    }

    // Screens.

    public List<MenuButton> navigatorButtons(Player viewer) {
        return buttons(this.navigator, viewer);
    }

    public List<MenuButton> profileButtons(Player viewer) {
        return buttons(this.profile, viewer);
    }

    public List<MenuButton> selectorButtons(Player viewer) {
        return buttons(this.selector, viewer);
    }

    private static List<MenuButton> buttons(EntryRegistry<LobbyMenuEntry> registry, Player viewer) {
        // No registered entries means no buttons, without building a list.
        if (registry.isEmpty()) {
            return List.of();
        }
        List<MenuButton> buttons = new ArrayList<>();
        for (LobbyMenuEntry entry : registry.all()) {
            if (!registry.call(entry, () -> entry.visible(viewer)).orElse(false)) {
                continue;
            }
            registry.call(entry, () -> entry.icon(viewer))
                    .filter(icon -> !icon.isEmpty())
                    .ifPresent(icon -> buttons.add(new MenuButton(
                            icon.clone(), context -> registry.call(entry, () -> {
                                entry.click(context);
                                return Boolean.TRUE;
                            }))));
        }
        return buttons;
    }

    /**
     * Menu entries are sorted by their order value and need no check beyond a valid, unique id.
     */
    private static EntryRegistry<LobbyMenuEntry> menuEntries(String kind) {
        return new EntryRegistry<>(kind, LobbyMenuEntry::id, LobbyMenuEntry::order, entry -> null);
    }
}
