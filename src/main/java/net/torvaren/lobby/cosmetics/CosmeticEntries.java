/*
 * Registers a Cosmetics card in the lobby Account menu and opens the cosmetics menu from it. Both
 * register and open go through service(), which yields the cosmetics service only while the module
 * named cosmetics is enabled and the registered service is a PaperCosmetics. When that check
 * fails, no card is added and open returns false. The subscriptions returned by register are kept
 * in a list, which unregister cancels and then empties. The card's icon counts owned against
 * listed cosmetics for each viewer. Its click opens the cosmetics menu with a callback that
 * returns the player to the lobby profile menu.
 */
package net.torvaren.lobby.cosmetics;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.cosmetics.Cosmetic;
import net.torvaren.api.cosmetics.CosmeticApi;
import net.torvaren.api.event.Subscription;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.ModuleState;
import net.torvaren.core.cosmetics.CosmeticMenus;
import net.torvaren.core.cosmetics.PaperCosmetics;
import net.torvaren.core.gui.ClickContext;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.api.LobbyMenuEntry;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.menu.LobbyMenus;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Adds a Cosmetics card to the lobby's Account menu through {@link LobbyExtensions}.
 *
 * <p>The card is registered only while the cosmetics module is enabled, a {@link PaperCosmetics}
 * service is present and its settings ask for the profile entry. Opening it delegates to
 * {@link CosmeticMenus}.
 */
@Singleton
public final class CosmeticEntries {

  public static final String ID = "torvaren-cosmetics";

  /** Where the Cosmetics card lies in the Account menu. */
  private static final int ORDER = 10;

  private final LobbyExtensions extensions;
  private final LocaleService locale;
  private final ProfileService profiles;
  private final ModuleState modules;
  private final Injector injector;

  /** Looked up lazily when the card is clicked. */
  private final Provider<LobbyMenus> menus;

  /**
   * Holds the handles returned by the profile extension point. register appends to this list, and
   * unregister cancels every handle and empties it, so a later register starts from an empty list.
   */
  private final List<Subscription> registered = new ArrayList<>();

  @Inject
  public CosmeticEntries(
      LobbyExtensions extensions,
      LocaleService locale,
      ProfileService profiles,
      ModuleState modules,
      Injector injector,
      Provider<LobbyMenus> menus) {
    this.extensions = extensions;
    this.locale = locale;
    this.profiles = profiles;
    this.modules = modules;
    this.injector = injector;
    this.menus = menus;
  }

  /**
   * Shows the Cosmetics card if the module is enabled, supplies a service and its settings enable
   * the profile entry.
   */
  public void register() {
    // The profileEntry setting is read only after service() succeeds. A disabled module, a missing
    // service or a non-Paper service therefore registers nothing and leaves the list unchanged.
    service()
        .filter(cosmetics -> cosmetics.settings().profileEntry())
        .ifPresent(cosmetics -> registered.add(extensions.profile().register(entry(cosmetics))));
  }

  public void unregister() {
    // Handles are cancelled before the list is cleared; clearing first would drop them while the
    // cards were still registered.
    registered.forEach(Subscription::unsubscribe);
    registered.clear();
  }

  /**
   * Opens the cosmetics menu, handing the player back to {@code back} when they close it. Returns
   * {@code false} without opening anything when no cosmetics service is available.
   */
  public boolean open(Player player, Consumer<Player> back) {
    // service() is evaluated again on every call, so if the module is disabled after the card was
    // registered, a click opens nothing and this returns false.
    if (service().isEmpty()) {
      return false;
    }
    // CosmeticMenus is resolved from the injector each time a menu is opened rather than being
    // held as a field.
    injector.getInstance(CosmeticMenus.class).open(player, back);
    return true;
  }

  /** The cosmetics service, but only while the cosmetics module is enabled. */
  private Optional<PaperCosmetics> service() {
    if (!modules.enabled("cosmetics")) {
      return Optional.empty();
    }
    // A service of any other implementation type counts as absent, because the entry below needs
    // the PaperCosmetics settings, slots and ownership checks.
    return CosmeticApi.service()
        .filter(PaperCosmetics.class::isInstance)
        .map(PaperCosmetics.class::cast);
  }

  private LobbyMenuEntry entry(PaperCosmetics cosmetics) {
    return new LobbyMenuEntry() {
      @Override
      public String id() {
        return ID;
      }

      @Override
      public ItemStack icon(Player viewer) {
        // The viewer's locale is resolved from their profile, so the name and both lore lines
        // render in that language.
        Locale target = PlayerLocales.of(viewer, profiles);
        // Only cosmetics in the slots this server uses count; a hidden one counts only once the
        // viewer owns it.
        List<Cosmetic> listed =
            cosmetics.cosmetics().stream()
                .filter(cosmetic -> cosmetics.slots().contains(cosmetic.slot()))
                .filter(cosmetic -> !cosmetic.hidden() || cosmetics.ownsHere(viewer, cosmetic))
                .toList();
        // owned is counted within listed, so it can never exceed total. For example, 12 listed
        // cosmetics of which the viewer owns 5 render as owned 5, total 12. A hidden cosmetic the
        // viewer owns counts in both numbers, and a hidden one they lack counts in neither.
        long owned = listed.stream().filter(cosmetic -> cosmetics.ownsHere(viewer, cosmetic)).count();
        List<Component> lore =
            List.of(
                locale.render(
                    "cosmetics.menu.profile-lore",
                    target,
                    Placeholder.unparsed("owned", Long.toString(owned)),
                    Placeholder.unparsed("total", Integer.toString(listed.size()))),
                Component.empty(),
                locale.render("cosmetics.menu.profile-click", target));
        return ItemBuilder.of(Material.CHEST)
            .name(locale.render("cosmetics.menu.profile-name", target))
            .lore(lore)
            .build();
      }

      @Override
      public void click(ClickContext context) {
        // The boolean from open is ignored, so a click without a service does nothing. menus.get()
        // runs only inside the back callback, so LobbyMenus is looked up when the player leaves
        // the cosmetics menu and is sent back to the profile menu.
        open(context.player(), player -> menus.get().openProfile(player));
      }

      @Override
      public int order() {
        return ORDER;
      }
    };
  }
}
