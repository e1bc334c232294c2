package net.torvaren.lobby.config;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.torvaren.lobby.action.ItemAction;
import net.torvaren.lobby.action.ItemClick;

/// A configurable hotbar item with actions per click type.
public record CustomItem(String id, boolean enabled, int slot, String material, String name, List<String> lore, boolean glow, int customModelData, String permission, Map<ItemClick, List<ItemAction>> actions) {

    /// Normalises missing strings and copies the lore and the action lists.
    public CustomItem {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(material, "material");
        // Only name becomes empty on null; lore and actions must be non-null or the copies below
        // throw.
        name = name == null ? "" : name;
        lore = List.copyOf(lore);
        permission = permission == null ? "" : permission.strip();
        // Each list is copied into an EnumMap first so the stored lists are immutable, then the
        // map itself is frozen.
        EnumMap<ItemClick, List<ItemAction>> copy = new EnumMap<>(ItemClick.class);
        actions.forEach((click, list) -> copy.put(click, List.copyOf(list)));
        actions = Map.copyOf(copy);
    }

    /// The actions bound to a click, falling back to the actions of its base click.
    public List<ItemAction> actionsFor(final ItemClick click) {
        List<ItemAction> exact = this.actions.get(click);
        if (exact != null) {
            return exact;
        }
        // An exact binding, even an empty list, wins over the base click.
        return this.actions.getOrDefault(click.base(), List.of());
    }

}
