// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.core.gui;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A menu over a list of items, a page at a time: the items fill every row but the last,
 * which holds the previous and next buttons when there is a page that way.
 */
public class PagedMenu {

    private final Component title;
    private final int rows;
    private final Supplier<List<ItemStack>> items;
    private final BiConsumer<ClickContext, ItemStack> onClick;
    private final Component previous;
    private final Component next;

    public PagedMenu(Component title, int rows, Supplier<List<ItemStack>> items,
                     BiConsumer<ClickContext, ItemStack> onClick, Component previous, Component next) {
        if (rows < 2 || rows > 6) {
            throw new IllegalArgumentException("a paged menu needs 2 to 6 rows: " + rows);
        }
        this.title = title;
        this.rows = rows;
        this.items = items;
        this.onClick = onClick;
        this.previous = previous;
        this.next = next;
    }

    public Component title() {
        return title;
    }

    public int size() {
        return rows * 9;
    }

    /** Items on one page. */
    public int perPage() {
        return (rows - 1) * 9;
    }

    /**
     * The given page (clamped to the pages there are) as a menu. A click on an item hands the
     * supplied stack itself to onClick; the arrows call turn with the page to show.
     */
    public Menu page(int page, IntConsumer turn) {
        List<ItemStack> all = items.get();
        int pages = Math.max(1, (all.size() + perPage() - 1) / perPage());
        int shown = Math.clamp(page, 0, pages - 1);
        Menu menu = new Menu(title, rows);
        int first = shown * perPage();
        for (int i = first; i < Math.min(all.size(), first + perPage()); i++) {
            ItemStack stack = all.get(i);
            menu.button(i - first, new MenuButton(stack, context -> onClick.accept(context, stack)));
        }
        int bar = menu.size() - 9;
        if (shown > 0) {
            menu.button(bar, new MenuButton(ItemBuilder.of(Material.ARROW).name(previous).build(),
                    context -> turn.accept(shown - 1)));
        }
        if (shown < pages - 1) {
            menu.button(bar + 8, new MenuButton(ItemBuilder.of(Material.ARROW).name(next).build(),
                    context -> turn.accept(shown + 1)));
        }
        return menu;
    }
}
