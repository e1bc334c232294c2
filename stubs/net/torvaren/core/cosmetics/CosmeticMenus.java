/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.cosmetics;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.cosmetics.Cosmetic;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;
import net.torvaren.core.locale.PlayerLocales;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The cosmetics menu: every cosmetic of the slots this server uses (hidden ones only when owned),
 * owned ones with their icon, locked ones as gray dye; the bottom row holds back and close.
 */
@Singleton
public final class CosmeticMenus {

    private final PaperCosmetics cosmetics;
    private final MenuService menus;
    private final MenuStyle style;
    private final LocaleService locale;
    private final ProfileService profiles;

    @Inject
    public CosmeticMenus(PaperCosmetics cosmetics, MenuService menus, MenuStyle style, LocaleService locale,
                         ProfileService profiles) {
        this.cosmetics = cosmetics;
        this.menus = menus;
        this.style = style;
        this.locale = locale;
        this.profiles = profiles;
    }

    /** Opens the menu; back (may be null) adds a back button that runs it. */
    public void open(Player player, Consumer<Player> back) {
        Locale target = PlayerLocales.of(player, profiles);
        List<Cosmetic> listed = cosmetics.cosmetics().stream()
                .filter(cosmetic -> cosmetics.slots().contains(cosmetic.slot()))
                .filter(cosmetic -> !cosmetic.hidden() || cosmetics.ownsHere(player, cosmetic))
                .toList();
        long owned = listed.stream().filter(cosmetic -> cosmetics.ownsHere(player, cosmetic)).count();
        int rows = Math.min(6, (listed.size() + 8) / 9 + 1);
        Menu menu = new Menu(locale.render("cosmetics.menu.title", target,
                Placeholder.unparsed("owned", Long.toString(owned)),
                Placeholder.unparsed("total", Integer.toString(listed.size()))), rows);
        style.fill(menu);
        for (int i = 0; i < Math.min(listed.size(), (rows - 1) * 9); i++) {
            Cosmetic cosmetic = listed.get(i);
            boolean has = cosmetics.ownsHere(player, cosmetic);
            Material icon = Material.matchMaterial(cosmetic.icon());
            Material shown = !has ? Material.GRAY_DYE : icon == null ? Material.CHEST : icon;
            menu.button(i, MenuButton.display(ItemBuilder.of(shown)
                    .name(locale.format(cosmetic.name()))
                    .lore(locale.render("cosmetics.menu.slot", target, Placeholder.component("slot",
                                    locale.render("cosmetics.slot." + cosmetic.slot(), target))),
                            locale.render(has ? "cosmetics.menu.owned" : "cosmetics.menu.locked", target))
                    .build()));
        }
        if (back != null) {
            menu.button((rows - 1) * 9, style.back(target, back));
        }
        menu.button(rows * 9 - 1, style.close(target));
        menus.open(player, menu);
    }
}
