/*
 * Builds the lobby's hotbar items, puts them into a player's inventory and recognises them again
 * by an id string stored in each item's persistent data under the plugin's lobby-item key. The
 * constructor resolves every configured material once, falling back to a fixed material and
 * logging a warning when a name is unknown. give removes every stamped item and then places each
 * built-in item allowed by shown() and, where gated, permitted(); after that it places enabled
 * custom items and extension icons. place never overwrites a foreign item. The refresh methods
 * rebuild a single toggle after its state changes, and itemId, isLobbyItem and customItem map
 * clicked stacks back to their ids.
 */
package net.torvaren.lobby.item;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.cosmetics.CosmeticApi;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.player.NetworkPlayer;
import net.torvaren.api.player.PlayerApi;
import net.torvaren.api.player.PlayerService;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.social.ClanRole;
import net.torvaren.api.social.SocialApi;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.nick.NickManager;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.CustomItem;
import net.torvaren.lobby.config.HotbarItem;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.ProfileLayout;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.player.LobbyVisibility;
import net.torvaren.lobby.util.ConfigText;
import net.torvaren.lobby.util.CurrencyDisplay;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds and recognises the items of the lobby itself: navigator, lobby selector, profile head,
 * premium lobby item, player hider, the nick tool, the silent-lobby toggle, the cosmetics item and
 * the admin-defined custom items. Each item is stamped with its id so later clicks can be routed.
 */
@Singleton
public final class LobbyItems {

  /** Item ids stamped into the hotbar and resolved back from the inventory. */
  public static final String NAVIGATOR_ID = "navigator";

  public static final String LOBBY_SELECTOR_ID = "lobby-selector";
  public static final String PROFILE_ID = "profile";
  public static final String PREMIUM_ID = "premium-lobby";

  /** The toggles: the player hider, the nick tool and the silent-lobby toggle. */
  public static final String HIDER_ID = "player-hider";

  public static final String NICK_TOOL_ID = "nick-tool";
  public static final String SILENT_ID = "silent-lobby";

  /** The cosmetics item; shown only while a cosmetics service is present. */
  public static final String COSMETICS_ID = "cosmetics";

  /** Prefix of every custom item id, so it can never collide with a built-in one. */
  public static final String CUSTOM_PREFIX = "custom:";

  /** Materials used for the built-in items when a configured material cannot be resolved. */
  private static final Map<String, Material> FALLBACK_MATERIALS =
      Map.of(
          NAVIGATOR_ID, Material.COMPASS,
          LOBBY_SELECTOR_ID, Material.NETHER_STAR,
          PROFILE_ID, Material.PLAYER_HEAD,
          PREMIUM_ID, Material.TNT,
          HIDER_ID, Material.LIME_DYE,
          NICK_TOOL_ID, Material.NAME_TAG,
          SILENT_ID, Material.AMETHYST_SHARD,
          COSMETICS_ID, Material.CHEST);

  private final LocaleService locale;
  private final ProfileService profiles;
  private final LobbySettings settings;
  private final CurrencyDisplay currencies;
  private final CoreConfig config;
  private final RankFormatProvider ranks;
  private final LobbyDirectory lobbies;
  private final ConfigText texts;
  private final LobbyVisibility visibility;
  private final LobbyExtensions extensions;
  /**
   * Persistent-data key carried by every lobby item. Its string value is the item id, and its
   * presence alone is what makes a stack a lobby item.
   */
  private final NamespacedKey key;
  private final LobbyPlugin plugin;

  /** Resolved materials, read from the config once instead of re-parsed on every rebuild. */
  private final Map<String, Material> materials = new LinkedHashMap<>();

  /**
   * Material of each custom item, keyed by the custom item's own id (without the prefix) and
   * resolved with PAPER as the fallback.
   */
  private final Map<String, Material> customMaterials = new LinkedHashMap<>();
  /**
   * Material the hider uses while players are hidden; GRAY_DYE when the configured name does not
   * resolve.
   */
  private final Material hiddenMaterial;
  /**
   * Material the silent toggle uses while active; ECHO_SHARD when the configured name does not
   * resolve.
   */
  private final Material silentMaterial;

  @Inject
  public LobbyItems(
      LobbyPlugin plugin,
      LocaleService locale,
      ProfileService profiles,
      LobbySettings settings,
      CurrencyDisplay currencies,
      CoreConfig config,
      RankFormatProvider ranks,
      LobbyDirectory lobbies,
      ConfigText texts,
      LobbyVisibility visibility,
      LobbyExtensions extensions) {
    this.plugin = plugin;
    this.extensions = extensions;
    this.visibility = visibility;
    this.locale = locale;
    this.profiles = profiles;
    this.settings = settings;
    this.currencies = currencies;
    this.config = config;
    this.ranks = ranks;
    this.lobbies = lobbies;
    this.texts = texts;
    this.key = new NamespacedKey(plugin, "lobby-item");

    Logger logger = plugin.getLogger();
    // Adds one entry per configured built-in item, keyed by its id, with that id's fallback from
    // FALLBACK_MATERIALS. The builders below read these entries by id.
    for (HotbarItem item : settings.items().values()) {
      materials.put(
          item.id(),
          resolve(
              logger,
              "items." + item.id() + ".material",
              item.material(),
              FALLBACK_MATERIALS.get(item.id())));
    }
    hiddenMaterial =
        resolve(
            logger,
            "items.player-hider.hidden-material",
            settings.item(HIDER_ID).hiddenMaterial(),
            Material.GRAY_DYE);
    silentMaterial =
        resolve(
            logger,
            "items.silent-lobby.active-material",
            settings.item(SILENT_ID).hiddenMaterial(),
            Material.ECHO_SHARD);
    for (CustomItem item : settings.customItems()) {
      customMaterials.put(
          item.id(),
          resolve(
              logger,
              "custom-items." + item.id() + ".material",
              item.material(),
              Material.PAPER));
    }
  }

  /**
   * Removes the player's lobby items and places every enabled one they are allowed to use.
   *
   * <p>A slot that already holds an item which is not a lobby item is left untouched.
   */
  public void give(Player player, boolean playersHidden) {
    // The locale is resolved once and shared by every item built in this pass.
    Locale playerLocale = PlayerLocales.of(player, profiles);
    PlayerInventory inventory = player.getInventory();
    // Every stamped item is cleared first. An item whose feature was switched off or whose slot
    // changed therefore disappears, and its old slot counts as empty for place below.
    removeAll(player);

    if (shown(NAVIGATOR_ID)) {
      place(inventory, slot(NAVIGATOR_ID), navigator(playerLocale));
    }
    if (shown(LOBBY_SELECTOR_ID)) {
      place(inventory, slot(LOBBY_SELECTOR_ID), lobbySelector(playerLocale));
    }
    if (shown(PROFILE_ID)) {
      place(inventory, slot(PROFILE_ID), profileHead(player, playerLocale));
    }
    if (shown(PREMIUM_ID)) {
      place(inventory, slot(PREMIUM_ID), premium(playerLocale));
    }
    if (shown(HIDER_ID)) {
      // Unlike the nick and silent items, the hider is gated only by shown(), not by permitted().
      place(inventory, slot(HIDER_ID), hiderItem(playerLocale, playersHidden));
    }
    // The nick tool needs the nick feature, a NickService and the configured permission, or one of
    // the nick permissions when none is configured.
    if (shown(NICK_TOOL_ID) && permitted(player, NICK_TOOL_ID)) {
      place(inventory, slot(NICK_TOOL_ID), nickTool(playerLocale));
    }
    // The silent-lobby toggle is permission-gated like the nick tool and shows its current state.
    if (shown(SILENT_ID) && permitted(player, SILENT_ID)) {
      place(inventory, slot(SILENT_ID), silentItem(playerLocale, visibility.silent(player.getUniqueId())));
    }
    // The cosmetics item shows only when the feature is enabled and a cosmetics service is present.
    if (shown(COSMETICS_ID)) {
      place(inventory, slot(COSMETICS_ID), cosmetics(playerLocale));
    }
    // Admin-defined custom items, each in its own slot and stamped with the `custom:` id. The
    // master key and the per-item flag gate them; the optional permission hides them from players
    // who do not hold it.
    if (settings.enabled("custom-items")) {
      for (CustomItem item : settings.customItems()) {
        // An empty permission string means every player gets the item.
        if (item.enabled()
            && (item.permission().isEmpty() || player.hasPermission(item.permission()))) {
          place(inventory, item.slot(), custom(player, playerLocale, item));
        }
      }
    }
    // Hotbar icons contributed through the extension API, stamped with the `api:` namespace.
    for (LobbyExtensions.HotbarIcon icon : extensions.hotbarIcons(player)) {
      // Extension icons are placed last. Because place overwrites lobby items, an icon in the same
      // slot as a built-in or custom item replaces it, and a custom item likewise replaces a
      // built-in one in its slot.
      place(inventory, icon.slot(), tag(icon.item(), "api:" + icon.id()));
    }
  }

  /** Puts {@code item} into the slot if it is empty or holds a lobby item. */
  private void place(PlayerInventory inventory, int slot, ItemStack item) {
    ItemStack current = inventory.getItem(slot);
    // Empty slots and slots holding a stamped item are overwritten. Any other stack stays where it
    // is, and the lobby item is simply not given; it is never moved to another slot.
    if (current == null || current.isEmpty() || isLobbyItem(current)) {
      inventory.setItem(slot, item);
    }
  }

  /** Whether the item is enabled and its feature is enabled and available. */
  public boolean shown(String id) {
    // settings.item(id) is read without a null check, so it must return an entry for every id
    // passed here.
    HotbarItem item = settings.item(id);
    if (!item.enabled()) {
      return false;
    }
    // Both the per-item flag and the feature flag must be on. The selector also needs a lobby to
    // choose, the premium item a premium lobby, the nick tool a registered NickService, and the
    // cosmetics item any cosmetics service. Any other id, including custom and api ids, is never
    // shown through this check.
    return switch (id) {
      case NAVIGATOR_ID -> settings.enabled("navigator");
      case LOBBY_SELECTOR_ID -> settings.enabled("lobby-selector") && lobbies.hasChoice();
      case PROFILE_ID -> settings.enabled("profile-menu");
      case PREMIUM_ID -> settings.enabled("premium-lobby") && lobbies.hasPremium();
      case HIDER_ID -> settings.enabled("player-hider");
      case NICK_TOOL_ID -> settings.enabled("nick-tool") && nickService().isPresent();
      case SILENT_ID -> settings.enabled("silent-lobby");
      case COSMETICS_ID -> settings.enabled("cosmetics") && CosmeticApi.service().isPresent();
      default -> false;
    };
  }

  /**
   * Whether the viewer may use the item. A configured permission wins; without one, the nick tool
   * falls back to the nick permissions and every other item is allowed.
   */
  public boolean permitted(Player player, String id) {
    String permission = settings.item(id).permission();
    // An empty string means no permission is configured for the item.
    if (!permission.isEmpty()) {
      return player.hasPermission(permission);
    }
    // For the nick tool without a configured permission, holding any one of
    // NickManager.NICK_PERMISSIONS is enough; a player with none of them gets no tool. Every other
    // item without a permission is allowed.
    return !NICK_TOOL_ID.equals(id)
        || NickManager.NICK_PERMISSIONS.stream().anyMatch(player::hasPermission);
  }

  /** The network nick service, if a nick module provides one — the nick tool's visibility precondition. */
  public Optional<NickService> nickService() {
    // The Bukkit services manager is queried on every call, so the result reflects whatever nick
    // service is registered at that moment.
    return Optional.ofNullable(plugin.getServer().getServicesManager().load(NickService.class));
  }

  /** Rebuilds the silent-lobby toggle so it shows the given state. */
  public void refreshSilent(Player player, boolean active) {
    // Uses the same gates as give. When they fail, nothing is placed and the current slot is left
    // as it is.
    if (shown(SILENT_ID) && permitted(player, SILENT_ID)) {
      place(
          player.getInventory(),
          slot(SILENT_ID),
          silentItem(PlayerLocales.of(player, profiles), active));
    }
  }

  public ItemStack nickTool(Locale playerLocale) {
    return tag(
        ItemBuilder.of(materials.get(NICK_TOOL_ID))
            .name(locale.render("lobby.item.nick-tool.name", playerLocale))
            .lore(locale.render("lobby.item.nick-tool.lore", playerLocale))
            .build(),
        NICK_TOOL_ID);
  }

  /**
   * Uses the resolved cosmetics material; the name and lore come from the locale files.
   */
  public ItemStack cosmetics(Locale playerLocale) {
    return tag(
        ItemBuilder.of(materials.get(COSMETICS_ID))
            .name(locale.render("lobby.item.cosmetics.name", playerLocale))
            .lore(locale.render("lobby.item.cosmetics.lore", playerLocale))
            .build(),
        COSMETICS_ID);
  }

  /**
   * The silent-lobby toggle, its material, name and glow mirroring the current state so the player
   * reads at a glance whether their lobby is silenced.
   */
  public ItemStack silentItem(Locale playerLocale, boolean active) {
    return tag(
        ItemBuilder.of(active ? silentMaterial : materials.get(SILENT_ID))
            .name(
                locale.render(
                    active ? "lobby.item.silent.on" : "lobby.item.silent.off", playerLocale))
            .lore(locale.render("lobby.item.silent.lore", playerLocale))
            .glow(active)
            .build(),
        SILENT_ID);
  }

  /** Rebuilds the hider item after a toggle so material and name match the new state. */
  public void refreshHider(Player player, boolean hidden) {
    // Only the shown() gate applies, matching give. place keeps a foreign stack that now sits in
    // the hider slot.
    if (shown(HIDER_ID)) {
      place(player.getInventory(), slot(HIDER_ID), hiderItem(PlayerLocales.of(player, profiles), hidden));
    }
  }

  public void removeAll(Player player) {
    PlayerInventory inventory = player.getInventory();
    ItemStack[] contents = inventory.getContents();
    // Walks the whole contents array by index so setItem clears exactly the slot where a stamped
    // item was found. Unstamped items and empty slots are skipped.
    for (int slot = 0; slot < contents.length; slot++) {
      if (isLobbyItem(contents[slot])) {
        inventory.setItem(slot, null);
      }
    }
  }

  /**
   * Each built-in builder follows the same pattern: the resolved material, locale-rendered name
   * and lore, and then tag with the item's id.
   */
  public ItemStack navigator(Locale playerLocale) {
    return tag(
        ItemBuilder.of(materials.get(NAVIGATOR_ID))
            .name(locale.render("lobby.item.navigator.name", playerLocale))
            .lore(locale.render("lobby.item.navigator.lore", playerLocale))
            .build(),
        NAVIGATOR_ID);
  }

  public ItemStack lobbySelector(Locale playerLocale) {
    return tag(
        ItemBuilder.of(materials.get(LOBBY_SELECTOR_ID))
            .name(locale.render("lobby.item.lobby-selector.name", playerLocale))
            .lore(locale.render("lobby.item.lobby-selector.lore", playerLocale))
            .build(),
        LOBBY_SELECTOR_ID);
  }

  public ItemStack premium(Locale playerLocale) {
    return tag(
        ItemBuilder.of(materials.get(PREMIUM_ID))
            .name(locale.render("lobby.item.premium.name", playerLocale))
            .lore(locale.render("lobby.item.premium.lore", playerLocale))
            .build(),
        PREMIUM_ID);
  }

  /**
   * Uses the player's own skin and the same profileLore as the account-menu head. Unlike that
   * head, this one is stamped.
   */
  public ItemStack profileHead(Player player, Locale playerLocale) {
    return tag(
        ItemBuilder.of(materials.get(PROFILE_ID))
            .skullOwner(player)
            .name(
                locale.render(
                    "lobby.item.profile.name",
                    playerLocale,
                    Placeholder.unparsed("player", player.getName())))
            .lore(profileLore(player, playerLocale))
            .build(),
        PROFILE_ID);
  }

  /**
   * The profile head as shown in the account menu: not tagged as a lobby item, with the player's
   * name in their rank colour and the same lore as the hotbar head.
   */
  public ItemStack profileMenuHead(Player player, Locale playerLocale) {
    // This stack never passes through tag, so isLobbyItem is false for it and neither removeAll
    // nor place will touch it if it ends up in an inventory.
    return ItemBuilder.of(materials.get(PROFILE_ID))
        .skullOwner(player)
        .name(
            locale.render(
                "lobby.item.profile.menu-name",
                playerLocale,
                Placeholder.component(
                    "player",
                    Component.text(player.getName(), ranks.nameColor(player)))))
        .lore(profileLore(player, playerLocale))
        .build();
  }

  /**
   * The profile head's lore for {@code player}, built from the configured profile layout: the lines
   * render in their order with their values filled from the cached profile, the currencies group
   * expands to one line per shown currency. The cache is read without loading anything, so a
   * missing entry reads as zero.
   */
  public List<Component> profileLore(Player player, Locale playerLocale) {
    // Only the cache is read, so an unloaded profile makes level and balances show 0 instead of
    // triggering a load.
    Optional<PlayerProfile> profile = profiles.getCached(player.getUniqueId());
    TagResolver name = Placeholder.unparsed("player", player.getName());
    List<Component> lore = new ArrayList<>();
    List<ProfileLayout.Line> head = settings.profile().head();
    // Attributes the layout places on their own lines; left out of the grouped attribute lines.
    Set<String> placed = ProfileLayout.placedAttributes(head);
    // The attribute render needs the NetworkPlayer view; it is only looked up when any attributes
    // are registered at all.
    Optional<PlayerService> players = PlayerApi.service();
    // self is present only when a PlayerService exists, at least one attribute is registered and
    // the player is online in that service. Every attribute line below is skipped otherwise.
    Optional<NetworkPlayer> self =
        players
            .filter(service -> !service.attributes().all().isEmpty())
            .flatMap(service -> service.online(player.getUniqueId()));
    // Lines render in layout order, and each kind adds zero, one or several lore lines.
    for (ProfileLayout.Line line : head) {
      switch (line.kind()) {
        case CURRENCIES -> currencies
            .shown()
            .forEach(
                currency -> lore.add(currencyLine(profile, currency, playerLocale)));
        case CURRENCY ->
            currencies
                .find(line.argument())
                .ifPresent(currency -> lore.add(currencyLine(profile, currency, playerLocale)));
        case LEVEL -> {
          // Only shown while the levels system is enabled.
          if (config.systemEnabled("levels")) {
            // An absent cached profile shows level 0.
            int level = profile.map(PlayerProfile::getLevel).orElse(0);
            lore.add(
                locale.render(
                    "lobby.item.profile.lore.level",
                    playerLocale,
                    Placeholder.unparsed("level", String.valueOf(level))));
          }
        }
        // The rank label is rendered with the player's UUID passed to the locale service along
        // with the rank component.
        case RANK ->
            lore.add(
                locale.render(
                    "lobby.item.profile.lore.rank",
                    playerLocale,
                    player.getUniqueId(),
                    Placeholder.component("rank", ranks.ownLabel(player))));
        case EMPTY -> lore.add(Component.empty());
        // Free text is rendered through ConfigText with a player placeholder holding the viewer's
        // name.
        case TEXT -> lore.add(texts.render(line.argument(), playerLocale, player.getUniqueId(), name));
        // players.get() is reached only when self is present, and self was derived from players,
        // so the service is there.
        case ATTRIBUTE -> self
            .flatMap(
                target ->
                    players
                        .get()
                        .attributes()
                        .profileLine(line.argument(), player.getUniqueId(), target, playerLocale))
            .ifPresent(lore::add);
        // All attributes not placed on their own lines.
        case ATTRIBUTES ->
            self.ifPresent(
                target ->
                    lore.addAll(
                        players
                            .get()
                            .attributes()
                            .profileLines(player.getUniqueId(), target, playerLocale, placed)));
        // The player's clan with its tag and their role in it; skipped without a clan service or
        // without a clan.
        case CLAN ->
            SocialApi.clans()
                .ifPresent(
                    clans ->
                        clans
                            .clanOf(player.getUniqueId())
                            .ifPresent(
                                clan ->
                                    lore.add(
                                        locale.render(
                                            "lobby.item.profile.lore.clan",
                                            playerLocale,
                                            Placeholder.component("tag", clans.formatTag(clan)),
                                            Placeholder.unparsed("clan", clan.name()),
                                            Placeholder.component(
                                                "role",
                                                locale.render(
                                                    "clan.role."
                                                        + clan.role(player.getUniqueId())
                                                            .orElse(ClanRole.MEMBER)
                                                            .id(),
                                                    playerLocale))))));
        // Any other kind adds nothing.
        default -> {}
      }
    }
    // Without an attributes line in the layout, the unplaced attributes are appended at the end.
    if (!ProfileLayout.listsAttributes(head)) {
      // For example, a layout with an ATTRIBUTE line for one attribute and no ATTRIBUTES line
      // shows that attribute in place and appends all the others after the last layout line.
      self.ifPresent(
          target ->
              lore.addAll(
                  players
                      .get()
                      .attributes()
                      .profileLines(player.getUniqueId(), target, playerLocale, placed)));
    }
    return lore;
  }

  public ItemStack hiderItem(Locale playerLocale, boolean hidden) {
    // The hidden state picks hiddenMaterial and the hidden name; otherwise the configured material
    // and the visible name are used.
    Material material = hidden ? hiddenMaterial : materials.get(HIDER_ID);
    String nameKey = hidden ? "lobby.item.hider.hidden" : "lobby.item.hider.visible";
    return tag(
        ItemBuilder.of(material)
            .name(locale.render(nameKey, playerLocale))
            .lore(locale.render("lobby.item.hider.lore", playerLocale))
            .build(),
        HIDER_ID);
  }

  /** An admin-defined custom item, stamped with its `custom:` id so a click is routed by the click listener. */
  public ItemStack custom(Player player, Locale playerLocale, CustomItem item) {
    TagResolver name = Placeholder.unparsed("player", player.getName());
    // Each lore line goes through ConfigText with the viewer's UUID and a player placeholder
    // holding their name.
    List<Component> lore =
        item.lore().stream().map(line -> texts.render(line, playerLocale, player.getUniqueId(), name)).toList();
    // getOrDefault falls back to PAPER for an id with no resolved entry in customMaterials.
    ItemBuilder builder =
        ItemBuilder.of(customMaterials.getOrDefault(item.id(), Material.PAPER))
            .glow(item.glow())
            .lore(lore);
    // An empty name leaves the item with its default name.
    if (!item.name().isEmpty()) {
      builder.name(texts.render(item.name(), playerLocale, player.getUniqueId(), name));
    }
    ItemStack stack = builder.build();
    // Zero or a negative value leaves the custom model data unset.
    if (item.customModelData() > 0) {
      stack.editMeta(meta -> meta.setCustomModelData(item.customModelData()));
    }
    // For example, the id shop is stamped as custom:shop, which customItem later turns back into
    // the configured item.
    return tag(stack, CUSTOM_PREFIX + item.id());
  }

  /** The configured custom item behind a `custom:` id, if that id still matches a configured item. */
  public Optional<CustomItem> customItem(String id) {
    // Built-in ids and api ids return empty here. For custom:shop, the lookup searches the current
    // settings for shop, so an item since removed from the settings yields empty even though the
    // stack still carries the stamp.
    if (!id.startsWith(CUSTOM_PREFIX)) {
      return Optional.empty();
    }
    String name = id.substring(CUSTOM_PREFIX.length());
    return settings.customItems().stream().filter(item -> item.id().equals(name)).findFirst();
  }

  /** The lobby item id stamped on {@code item}, or empty if this is not one of the lobby's own items. */
  public Optional<String> itemId(ItemStack item) {
    // A null stack or a stack without meta cannot carry the key, so both count as no lobby item.
    if (item == null || !item.hasItemMeta()) {
      return Optional.empty();
    }
    // The container returns null when the key is absent, and that becomes an empty Optional.
    return Optional.ofNullable(
        item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING));
  }

  public boolean isLobbyItem(ItemStack item) {
    return itemId(item).isPresent();
  }

  /**
   * One currency line of the profile lore, from the cached entry — degrades to a balance of 0 when
   * no entry is loaded.
   */
  private Component currencyLine(Optional<PlayerProfile> profile, Currency currency, Locale playerLocale) {
    // With no cached profile, every currency line shows a balance of 0.
    long amount = profile.map(value -> value.balance(currency)).orElse(0L);
    return currencies.render("lobby.item.profile.lore", currency, amount, playerLocale);
  }

  private int slot(String id) {
    return settings.item(id).slot();
  }

  /**
   * editMeta changes the given stack in place and returns that same stack. Extension icons passed
   * in from give are therefore stamped directly.
   */
  private ItemStack tag(ItemStack item, String id) {
    item.editMeta(meta -> meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, id));
    return item;
  }

  private static Material resolve(Logger logger, String path, String name, Material fallback) {
    // An unknown name logs a warning naming the config path and the fallback, and the fallback is
    // used from then on.
    Optional<Material> material = ConfigText.material(name);
    if (material.isEmpty()) {
      logger.warning(path + ": '" + name + "' is no item material, using " + fallback.name());
    }
    return material.orElse(fallback);
  }
}
