/*
 * Turns the lobby settings YAML file into an immutable LobbySettings record, and adds the default
 * keys the file lacks. load creates the parent folder, reads the file or starts an empty tree, and
 * lets writeDefaults add missing keys; it saves only when something was added, then applies the
 * header and per-key comments through YamlComments. read then builds the record from that same
 * in-memory tree. A bad value never stops parsing: each reader helper appends a message to one
 * shared warnings list and uses a default, skips the entry or drops the line, and the record
 * carries that list.
 */
package net.torvaren.lobby.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.torvaren.lobby.action.ItemAction;
import net.torvaren.lobby.action.ItemClick;
import net.torvaren.shared.config.YamlComments;
import net.torvaren.shared.status.LobbySelector;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The lobby settings file as typed settings.
 *
 * <p>Spawns and void heights are not part of the file: they are set in game
 * ({@code /setspawn}, {@code /setvoid}) and live in {@code locations.yml}.
 */
public record LobbySettings(
        Map<String, Boolean> features,
        List<String> worlds,
        LobbySelector.Strategy distribution,
        boolean premiumAutoJoin,
        List<WorldLobby> lobbies,
        Map<String, HotbarItem> items,
        List<CustomItem> customItems,
        ProfileLayout profile,
        List<String> warnings) {

    /**
     * Keys under the features section; each one is written as true when missing and read with true
     * as its default.
     */
    public static final String NAVIGATOR = "navigator";
    public static final String LOBBY_SELECTOR = "lobby-selector";
    public static final String PROFILE_MENU = "profile-menu";
    public static final String PLAYER_HIDER = "player-hider";
    public static final String PREMIUM_LOBBY = "premium-lobby";
    public static final String CUSTOM_ITEMS = "custom-items";
    public static final String DOUBLE_JUMP = "double-jump";
    public static final String PROTECTION = "protection";
    public static final String VOID_TELEPORT = "void-teleport";
    public static final String SPAWN_ON_JOIN = "spawn-on-join";
    public static final String LOBBY_DISTRIBUTION = "lobby-distribution";
    public static final String SIDEBAR = "sidebar";
    public static final String JOIN_TITLE = "join-title";
    public static final String NICK_TOOL = "nick-tool";
    public static final String SILENT_LOBBY = "silent-lobby";
    public static final String COSMETICS = "cosmetics";
    public static final String LEADERBOARDS = "leaderboards";
    public static final String NAVIGATOR_QUEUE = "navigator-queue";

    /** All feature switches, in file order. */
    public static final List<String> ALL = List.of(NAVIGATOR, LOBBY_SELECTOR, PROFILE_MENU, PLAYER_HIDER,
            PREMIUM_LOBBY, CUSTOM_ITEMS, DOUBLE_JUMP, PROTECTION, VOID_TELEPORT, SPAWN_ON_JOIN, LOBBY_DISTRIBUTION,
            SIDEBAR, JOIN_TITLE, NICK_TOOL, SILENT_LOBBY, COSMETICS, LEADERBOARDS, NAVIGATOR_QUEUE);

    /** Built in hotbar item ids. */
    public static final String NAVIGATOR_ITEM = "navigator";
    /**
     * Keys under the items section; several equal the feature key of the same name, so one string
     * can address either section.
     */
    public static final String LOBBY_SELECTOR_ITEM = "lobby-selector";
    public static final String PROFILE_ITEM = "profile";
    public static final String PREMIUM_ITEM = "premium-lobby";
    public static final String HIDER_ITEM = "player-hider";
    public static final String NICK_TOOL_ITEM = "nick-tool";
    public static final String SILENT_ITEM = "silent-lobby";
    public static final String COSMETICS_ITEM = "cosmetics";
    /** Who may use the silent lobby item. */
    public static final String SILENT_PERMISSION = "torvaren.lobby.silent";

    /** Fallback world for fresh installs. */
    public static final String DEFAULT_WORLD = "world";
    /** The distribution written for fresh installs. */
    public static final LobbySelector.Strategy DEFAULT_DISTRIBUTION = LobbySelector.Strategy.LEAST_PLAYERS;
    /** Permission of the default premium lobby. */
    public static final String PREMIUM_PERMISSION = "torvaren.lobby.premium";

    /**
     * The built in items every install starts with. They serve as the defaults written to the file and
     * as fallbacks when reading it.
     */
    static final List<HotbarItem> DEFAULT_ITEMS = List.of(
            new HotbarItem(NAVIGATOR_ITEM, true, 0, "COMPASS", "", ""),
            new HotbarItem(LOBBY_SELECTOR_ITEM, true, 1, "NETHER_STAR", "", ""),
            new HotbarItem(PROFILE_ITEM, true, 4, "PLAYER_HEAD", "", ""),
            new HotbarItem(PREMIUM_ITEM, true, 7, "TNT", "", ""),
            new HotbarItem(HIDER_ITEM, true, 8, "LIME_DYE", "GRAY_DYE", ""),
            new HotbarItem(NICK_TOOL_ITEM, true, 2, "NAME_TAG", "", "", ""),
            new HotbarItem(COSMETICS_ITEM, true, 3, "CHEST", "", ""),
            new HotbarItem(SILENT_ITEM, true, 6, "AMETHYST_SHARD", "ECHO_SHARD", "", SILENT_PERMISSION));

    /**
     * Upper bound for both built in and custom item slots, so valid slots run from 0 to 8.
     */
    private static final int HOTBAR_SLOTS = 9;
    /**
     * Built once when the class loads and reused by every load call, so each load applies the same
     * header and key comments.
     */
    private static final List<String> HEADER = header();
    private static final Map<String, List<String>> COMMENTS = comments();

    /**
     * Every collection is replaced by an unmodifiable copy, so a caller cannot change the record
     * afterwards; a null collection or null element makes these copies throw a
     * NullPointerException.
     */
    public LobbySettings {
        // Map.copyOf does not keep insertion order, so iterating features or items later does not
        // follow file order.
        features = Map.copyOf(features);
        worlds = List.copyOf(worlds);
        lobbies = List.copyOf(lobbies);
        items = Map.copyOf(items);
        customItems = List.copyOf(customItems);
        warnings = List.copyOf(warnings);
    }

    /** Whether a feature switch is on. Unknown or missing keys count as enabled. */
    public boolean enabled(String feature) {
        // read stores a value for every key in ALL, so the true default only applies to names
        // outside that list.
        return features.getOrDefault(feature, true);
    }

    /** Configured built in item by id, any id {@link #DEFAULT_ITEMS} carries is always present. */
    public HotbarItem item(String id) {
        HotbarItem item = items.get(id);
        // read fills items from DEFAULT_ITEMS, so only ids outside that list reach this exception.
        if (item == null) throw new IllegalArgumentException("unknown built in item " + id);
        return item;
    }

    /** The configured lobby with this id, ignoring case, when one exists. */
    public Optional<WorldLobby> lobby(String id) {
        // The first lobby in file order whose id matches wins, so two ids that differ only in case
        // resolve to the earlier one.
        return lobbies.stream().filter(lobby -> lobby.id().equalsIgnoreCase(id)).findFirst();
    }

    /**
     * Reads the file, completing missing parts with defaults that are written back.
     * Invalid values fall back to their defaults with a warning: one typo never disables the plugin.
     */
    public static LobbySettings load(Path file) {
        // Uses the fixed world name as the world of the default main lobby and the worlds list.
        return load(file, DEFAULT_WORLD);
    }

    /**
     * Like {@link #load(Path)}, with the fallback world the default {@code main} lobby uses on fresh
     * installs. Lobbies configured in the file as well as {@code /setspawn} worlds always count as
     * lobby worlds too, regardless of the {@code worlds} list.
     */
    public static LobbySettings load(Path file, String defaultWorld) {
        try {
            // Resolving to an absolute path first gives a relative file name like lobby.yml a
            // parent folder to create.
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
                    .path(file)
                    .nodeStyle(NodeStyle.BLOCK)
                    .indent(2)
                    .build();
            // A missing file starts from an empty node, so writeDefaults writes the complete
            // default layout on first start.
            CommentedConfigurationNode root = Files.exists(file) ? loader.load() : loader.createNode();
            // A null or blank world would leave the main lobby and the worlds list without a
            // usable name, so the fixed default stands in.
            String world = defaultWorld == null || defaultWorld.isBlank() ? DEFAULT_WORLD : defaultWorld;
            // The file is rewritten only when writeDefaults added a key, so an unchanged file
            // keeps its contents.
            if (writeDefaults(root, world)) loader.save(root);
            // The comments are applied to the file on disk after any save, so keys written a
            // moment ago get their comments too.
            YamlComments.apply(file, HEADER, COMMENTS);
            // read works on the in-memory tree, which already holds the defaults even if the file
            // was not saved.
            return read(root);
        } catch (IOException e) {
            // I/O failures reach the caller unchecked, so callers of load need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Only adds what is absent and leaves present values untouched, apart from the classic menu
     * layout upgrade; the result tells load whether saving is needed.
     */
    private static boolean writeDefaults(CommentedConfigurationNode root, String defaultWorld)
            throws SerializationException {
        boolean changed = false;
        // The or-assignment keeps changed true once any single fill has written a key.
        for (String feature : ALL) changed |= fill(root.node("features", feature), true);

        // A missing worlds list becomes the configured world so fresh installs get protection and lobby
        // items out of the box.
        CommentedConfigurationNode worlds = root.node("worlds");
        // Only a completely absent key counts; an existing empty list stays empty and is not
        // refilled.
        if (worlds.virtual()) {
            worlds.setList(String.class, List.of(defaultWorld));
            changed = true;
        }

        // The strategy is stored by its id string, the same form read passes to Strategy.parse.
        changed |= fill(root.node("lobbies", "distribution"), DEFAULT_DISTRIBUTION.id());
        changed |= fill(root.node("lobbies", "premium-auto-join"), false);
        CommentedConfigurationNode lobbies = root.node("lobbies", "worlds");
        // The two sample lobbies are written only when the whole worlds map is absent, so deleting
        // one lobby does not bring it back while another remains.
        if (lobbies.virtual()) {
            writeLobby(lobbies.node("main"), new WorldLobby(
                    "main", true, defaultWorld, "&#22D3EELobby", "PRISMARINE", 50, ""));
            writeLobby(lobbies.node("premium"), new WorldLobby(
                    "premium", false, "premium", "&#FBBF24Premium Lobby", "GOLD_BLOCK", 30, PREMIUM_PERMISSION));
            changed = true;
        }

        // Every built in item gets enabled, slot and material; the checks below add the keys that
        // only some items use.
        for (HotbarItem item : DEFAULT_ITEMS) {
            CommentedConfigurationNode node = root.node("items", item.id());
            changed |= fill(node.node("enabled"), item.enabled());
            changed |= fill(node.node("slot"), item.slot());
            changed |= fill(node.node("material"), item.material());
            // The player hider stores its second material as hidden-material, while the silent
            // lobby stores the same record field as active-material.
            if (HIDER_ITEM.equals(item.id())) changed |= fill(node.node("hidden-material"), item.hiddenMaterial());
            if (PREMIUM_ITEM.equals(item.id())) changed |= fill(node.node("target"), "");
            // Both alternative materials come from the hiddenMaterial field of the default item,
            // matching how read maps them back.
            if (SILENT_ITEM.equals(item.id())) changed |= fill(node.node("active-material"), item.hiddenMaterial());
            // Only these two items get a permission key written; read still reads permission for
            // every item with the default as fallback.
            if (NICK_TOOL_ITEM.equals(item.id()) || SILENT_ITEM.equals(item.id())) {
                changed |= fill(node.node("permission"), item.permission());
            }
        }
        CommentedConfigurationNode custom = root.node("custom-items");
        // The example is written only when custom-items is entirely absent, so an emptied
        // custom-items section stays empty.
        if (custom.virtual()) {
            writeExampleItem(custom.node("example"));
            changed = true;
        }
        // A present head list, even an empty one, is left as it is.
        CommentedConfigurationNode head = root.node("profile", "head");
        if (head.virtual()) {
            head.setList(String.class, ProfileLayout.DEFAULT_HEAD);
            changed = true;
        }

        CommentedConfigurationNode menu = root.node("profile", "menu");
        // A menu that still carries the classic default layout gets the current defaults. A hand edited
        // menu is left alone.
        ProfileLayout defaults = ProfileLayout.DEFAULT;
        // stored gives Integer.MIN_VALUE for absent keys, so a partly written menu is compared
        // with that marker in place of the missing values.
        if (ProfileLayout.classicDefaults(
                stored(menu, "rows"),
                stored(menu, "head-slot"),
                stored(menu, "entry-row"),
                stored(menu, "back-slot"),
                stored(menu, "close-slot"))) {
            // All layout keys are overwritten together, including action-row, so the rows, slots
            // and row numbers stay consistent with each other.
            menu.node("rows").set(defaults.rows());
            menu.node("head-slot").set(defaults.headSlot());
            menu.node("entry-row").set(defaults.entryRow());
            menu.node("action-row").set(defaults.actionRow());
            menu.node("back-slot").set(defaults.backSlot());
            menu.node("close-slot").set(defaults.closeSlot());
            changed = true;
        }
        // These fills only cover keys still absent after the upgrade above, for example a menu
        // that lacks head-slot.
        changed |= fill(menu.node("rows"), defaults.rows());
        changed |= fill(menu.node("head-slot"), defaults.headSlot());
        changed |= fill(menu.node("entry-row"), defaults.entryRow());
        // A missing action-row is written inside the menu, so a smaller menu does not warn about it.
        changed |= fill(menu.node("action-row"), Math.min(defaults.actionRow(), menu.node("rows").getInt(defaults.rows()) - 1));
        changed |= fill(menu.node("back-slot"), defaults.backSlot());
        changed |= fill(menu.node("close-slot"), defaults.closeSlot());
        changed |= fill(menu.node("language-click"), "auto");
        CommentedConfigurationNode entries = menu.node("entries");
        // An absent entries section gets every default entry; an existing one is only extended
        // below.
        if (entries.virtual()) {
            for (Map.Entry<String, String> entry : ProfileLayout.DEFAULT_ENTRIES.entrySet()) {
                entries.node(entry.getKey()).set(entry.getValue());
            }
            changed = true;
        } else {
            // Social kinds missing from an existing entries section are added as auto, so files
            // written before such a kind existed gain it; non-social kinds are not added.
            for (ProfileLayout.Entry.Kind kind : ProfileLayout.Entry.Kind.values()) {
                if (kind.social()) changed |= fill(entries.node(kind.id()), "auto");
            }
        }
        // True when at least one key was written, which tells load to save.
        return changed;
    }

    /**
     * The lobby id is not stored as a field because it is the key of the node passed in.
     */
    private static void writeLobby(CommentedConfigurationNode node, WorldLobby lobby) throws SerializationException {
        node.node("enabled").set(lobby.enabled());
        node.node("world").set(lobby.world());
        node.node("display-name").set(lobby.displayName());
        node.node("icon").set(lobby.icon());
        node.node("soft-max-players").set(lobby.softMaxPlayers());
        node.node("permission").set(lobby.permission());
    }

    /**
     * A disabled showcase for the custom items feature. Right click opens the shop, left click shows
     * coins.
     */
    private static void writeExampleItem(CommentedConfigurationNode node) throws SerializationException {
        // The example starts disabled; read treats a custom item without an enabled key as
        // enabled.
        node.node("enabled").set(false);
        node.node("slot").set(2);
        node.node("material").set("EMERALD");
        node.node("name").set("&#2DD4BF◆ Shop &8› &7Right click");
        node.node("lore").setList(String.class, List.of("&7Right click opens the shop.", "&7Left click shows your coins."));
        node.node("glow").set(true);
        node.node("custom-model-data").set(0);
        node.node("permission").set("");
        // Each click type is keyed by the ItemClick id, the same form customItem resolves with
        // ItemClick.byId.
        node.node("actions", ItemClick.RIGHT_CLICK.id())
                .setList(String.class, List.of("sound: entity.experience_orb.pickup 0.6 1.2", "player: shop"));
        node.node("actions", ItemClick.LEFT_CLICK.id()).setList(String.class, List.of("player: coins"));
        node.node("actions", ItemClick.SHIFT_RIGHT_CLICK.id())
                .setList(String.class, List.of("message: &7Hello &#22D3EE%player%&7, have fun!"));
    }

    /** A stored menu value, {@link Integer#MIN_VALUE} when the key is absent. */
    private static int stored(CommentedConfigurationNode menu, String key) {
        CommentedConfigurationNode node = menu.node(key);
        // Integer.MIN_VALUE marks an absent key, a value that is never a real row or slot.
        return node.virtual() ? Integer.MIN_VALUE : node.getInt(Integer.MIN_VALUE);
    }

    /** @return whether the key had been missing and was written */
    private static boolean fill(CommentedConfigurationNode node, Object value) throws SerializationException {
        // A present key is never overwritten, even when it holds null-like or invalid content.
        if (!node.virtual()) return false;
        node.set(value);
        return true;
    }

    /**
     * Reads every section with a per-key default, so a file missing keys still yields complete
     * settings; every problem becomes a line in warnings.
     */
    private static LobbySettings read(ConfigurationNode root) {
        List<String> warnings = new ArrayList<>();

        Map<String, Boolean> features = new LinkedHashMap<>();
        for (String feature : ALL) {
            // A missing or unreadable switch counts as on, the same rule enabled follows.
            features.put(feature, root.node("features", feature).getBoolean(true));
        }

        Set<String> worlds = new LinkedHashSet<>();
        // strings accepts both a single world name and a list, so worlds: world also works.
        for (String world : strings(root.node("worlds"), "worlds", warnings)) {
            // Names are stripped before the set checks for duplicates, so ' world' and 'world' end
            // up as one entry, and blank names are dropped.
            if (!world.isBlank()) worlds.add(world.strip());
        }

        // A missing key falls back to the default id, so only a present but unknown name produces
        // the warning.
        String strategyName = root.node("lobbies", "distribution").getString(DEFAULT_DISTRIBUTION.id());
        LobbySelector.Strategy distribution = LobbySelector.Strategy.parse(strategyName)
                .orElseGet(() -> {
                    warnings.add("lobbies.distribution: unknown strategy '" + strategyName + "', using least-players");
                    return DEFAULT_DISTRIBUTION;
                });
        // An absent value means premium lobbies are not picked automatically.
        boolean premiumAutoJoin = root.node("lobbies", "premium-auto-join").getBoolean(false);
        List<WorldLobby> lobbies = new ArrayList<>();
        // Lobbies keep the order in which the node returns its children; fill-first distribution
        // follows this list.
        for (Map.Entry<Object, ? extends ConfigurationNode> entry
                : root.node("lobbies", "worlds").childrenMap().entrySet()) {
            String id = entry.getKey().toString();
            ConfigurationNode node = entry.getValue();
            // The world and display name both fall back to the lobby id, so a lobby written as
            // just main: {} uses a world named main.
            lobbies.add(new WorldLobby(
                    id,
                    node.node("enabled").getBoolean(true),
                    node.node("world").getString(id),
                    node.node("display-name").getString(id),
                    node.node("icon").getString("PRISMARINE"),
                    node.node("soft-max-players").getInt(0),
                    node.node("permission").getString("")));
        }

        // Built in items are read from DEFAULT_ITEMS only; unknown keys under items are ignored
        // without a warning.
        Map<String, HotbarItem> items = new LinkedHashMap<>();
        for (HotbarItem fallback : DEFAULT_ITEMS) {
            ConfigurationNode node = root.node("items", fallback.id());
            // A missing slot reads as the default slot, so only present but out-of-range values
            // are warned about.
            int slot = node.node("slot").getInt(fallback.slot());
            // For example slot 9 warns "is no hotbar slot (0-8)" and the navigator goes back to
            // slot 0.
            if (slot < 0 || slot >= HOTBAR_SLOTS) {
                warnings.add("items." + fallback.id() + ".slot: " + slot
                        + " is no hotbar slot (0-" + (HOTBAR_SLOTS - 1) + "), using " + fallback.slot());
                slot = fallback.slot();
            }
            // The silent item keeps its alternative material under a different key, but both land
            // in the same record field.
            String alternative = SILENT_ITEM.equals(fallback.id()) ? "active-material" : "hidden-material";
            // Every field falls back to the matching default, so a missing key never leaves a
            // built in item without a value.
            items.put(fallback.id(), new HotbarItem(
                    fallback.id(),
                    node.node("enabled").getBoolean(fallback.enabled()),
                    slot,
                    node.node("material").getString(fallback.material()),
                    node.node(alternative).getString(fallback.hiddenMaterial()),
                    node.node("target").getString(fallback.target()),
                    node.node("permission").getString(fallback.permission())));
        }

        // Custom items with an invalid slot return empty from customItem and are left out of the
        // list.
        List<CustomItem> customItems = new ArrayList<>();
        for (Map.Entry<Object, ? extends ConfigurationNode> entry
                : root.node("custom-items").childrenMap().entrySet()) {
            customItem(entry.getKey().toString(), entry.getValue(), warnings).ifPresent(customItems::add);
        }

        // The profile section is checked after the items, so its warnings follow the item warnings
        // in the list.
        ProfileLayout profile = profile(root.node("profile"), warnings);

        // Conflict messages come last and are computed from the already corrected slots.
        warnings.addAll(slotConflicts(items, customItems));

        // The LinkedHashSet already removed duplicates; List.copyOf fixes its order for the
        // record.
        return new LobbySettings(features, List.copyOf(worlds), distribution, premiumAutoJoin,
                lobbies, items, customItems, profile, warnings);
    }

    /**
     * Enabled items that share a hotbar slot. A later duplicate replaces the older item, which is usually not intended and gets reported at config load.
     */
    private static List<String> slotConflicts(Map<String, HotbarItem> items, List<CustomItem> customItems) {
        // A TreeMap reports conflicts in ascending slot order.
        Map<Integer, List<String>> bySlot = new TreeMap<>();
        // Disabled items are skipped, so a disabled item may share a slot without a warning.
        items.values().stream().filter(HotbarItem::enabled)
                .forEach(item -> bySlot.computeIfAbsent(item.slot(), ignored -> new ArrayList<>()).add(item.id()));
        // Custom item ids get the custom-items prefix so a custom item named like a built in one
        // stays distinguishable.
        customItems.stream().filter(CustomItem::enabled)
                .forEach(item -> bySlot.computeIfAbsent(item.slot(), ignored -> new ArrayList<>())
                        .add(CUSTOM_ITEMS + "." + item.id()));
        List<String> conflicts = new ArrayList<>();
        // For example navigator and an enabled custom item example both in slot 0 give "hotbar
        // slot 0 is used by navigator, custom-items.example, the last one wins".
        bySlot.forEach((slot, ids) -> {
            if (ids.size() > 1) {
                conflicts.add("hotbar slot " + slot + " is used by " + String.join(", ", ids)
                        + ", the last one wins");
            }
        });
        return conflicts;
    }

    /**
     * Returns empty only for a bad slot; every other bad value is warned about or defaulted, and
     * the item is kept.
     */
    private static Optional<CustomItem> customItem(String id, ConfigurationNode node, List<String> warnings) {
        String path = CUSTOM_ITEMS + "." + id;
        // The -1 default means a custom item without a slot is always skipped, since custom items
        // have no default slot.
        int slot = node.node("slot").getInt(-1);
        if (slot < 0 || slot >= HOTBAR_SLOTS) {
            warnings.add(path + ".slot: needs a hotbar slot from 0 to " + (HOTBAR_SLOTS - 1) + ", the item is skipped");
            return Optional.empty();
        }
        Map<ItemClick, List<ItemAction>> actions = new EnumMap<>(ItemClick.class);
        ConfigurationNode actionNode = node.node("actions");
        // A plain list or a single text means everything runs on a right click.
        if (actionNode.isList() || (!actionNode.isMap() && actionNode.getString() != null)) {
            // The list or single text becomes the right-click actions, and no other click gets an
            // entry.
            actions.put(ItemClick.RIGHT_CLICK, actions(path + ".actions", strings(actionNode, path + ".actions", warnings), warnings));
        } else {
            // In the map form each key must be an ItemClick id; its value goes through strings, so
            // a single text or a list both work.
            for (Map.Entry<Object, ? extends ConfigurationNode> entry : actionNode.childrenMap().entrySet()) {
                String key = entry.getKey().toString();
                Optional<ItemClick> click = ItemClick.byId(key);
                // An unknown click key drops only that key; the other clicks of the item are still
                // read.
                if (click.isEmpty()) {
                    warnings.add(path + ".actions." + key + ": unknown click, use right-click, left-click, shift-right-click or shift-left-click");
                    continue;
                }
                String clickPath = path + ".actions." + key;
                // A later key that resolves to the same click replaces the earlier actions in the
                // EnumMap.
                actions.put(click.get(), actions(clickPath, strings(entry.getValue(), clickPath, warnings), warnings));
            }
        }
        // Missing material defaults to PAPER, name and permission to empty text, glow to false; a
        // custom-model-data below zero is raised to 0, for example -5 becomes 0.
        return Optional.of(new CustomItem(
                id,
                node.node("enabled").getBoolean(true),
                slot,
                node.node("material").getString("PAPER"),
                node.node("name").getString(""),
                strings(node.node("lore"), path + ".lore", warnings),
                node.node("glow").getBoolean(false),
                Math.max(0, node.node("custom-model-data").getInt(0)),
                node.node("permission").getString(""),
                actions));
    }

    /** Parses the action lines, the broken ones are warned and skipped so one typo costs one line only. */
    private static List<ItemAction> actions(String path, List<String> raws, List<String> warnings) {
        // The result may be empty when every line fails; the click then stays mapped to an empty
        // list.
        List<ItemAction> actions = new ArrayList<>();
        for (String raw : raws) {
            try {
                // ItemAction.parse signals a bad line with IllegalArgumentException, whose message
                // becomes the warning text.
                actions.add(ItemAction.parse(raw));
            } catch (IllegalArgumentException e) {
                // Each warning names the actions path, for example
                // custom-items.example.actions.right-click.
                warnings.add(path + ": " + e.getMessage());
            }
        }
        return actions;
    }

    /**
     * Builds the profile layout with each out-of-range number replaced by a fitting default; slots
     * are checked against the menu size from rows, so rows is validated first.
     */
    private static ProfileLayout profile(ConfigurationNode node, List<String> warnings) {
        ProfileLayout defaults = ProfileLayout.DEFAULT;
        ConfigurationNode headNode = node.node("head");
        // Only a completely absent head uses the default lines; a present but empty list gives an
        // empty head.
        List<ProfileLayout.Line> head = headNode.virtual()
                ? defaults.head()
                : ProfileLayout.parseHead(strings(headNode, "profile.head", warnings), warnings);
        ConfigurationNode menu = node.node("menu");
        // Minecraft chest menus have 1 to 6 rows of 9 slots, which is why 0 or 7 falls back to the
        // default row count.
        int rows = menu.node("rows").getInt(defaults.rows());
        if (rows < 1 || rows > 6) {
            warnings.add("profile.menu.rows: " + rows + " must be between 1 and 6, using " + defaults.rows());
            rows = defaults.rows();
        }
        // Menu slot count, for example 3 rows give 27 slots numbered 0 to 26.
        int size = rows * 9;
        // The slot checks run after rows is corrected, so slot limits follow the row count
        // actually used.
        int headSlot = slot(menu, "head-slot", defaults.headSlot(), size, warnings);
        int backSlot = slot(menu, "back-slot", defaults.backSlot(), size, warnings);
        int closeSlot = slot(menu, "close-slot", defaults.closeSlot(), size, warnings);
        // A row number must lie within 0 to rows - 1; the fallback is clamped into the menu too.
        int entryRow = menu.node("entry-row").getInt(defaults.entryRow());
        if (entryRow < 0 || entryRow >= rows) {
            int fallback = Math.min(defaults.entryRow(), rows - 1);
            warnings.add("profile.menu.entry-row: " + entryRow + " is outside of the menu, using " + fallback);
            entryRow = fallback;
        }
        // Same rule as entry-row, with the fallback clamped to the last row.
        int actionRow = menu.node("action-row").getInt(defaults.actionRow());
        if (actionRow < 0 || actionRow >= rows) {
            int fallback = Math.min(defaults.actionRow(), rows - 1);
            // The warning is given only for a value actually present in the file.
            if (!menu.node("action-row").virtual()) {
                warnings.add("profile.menu.action-row: " + actionRow + " is outside of the menu, using " + fallback);
            }
            actionRow = fallback;
        }
        // A missing key reads as auto, which LanguageClick.parse must accept to avoid a warning.
        String clickName = menu.node("language-click").getString("auto");
        ProfileLayout.LanguageClick languageClick = ProfileLayout.LanguageClick.parse(clickName)
                .orElseGet(() -> {
                    warnings.add("profile.menu.language-click: use menu or toggle, got '" + clickName + "'");
                    return ProfileLayout.LanguageClick.MENU;
                });
        List<ProfileLayout.Entry> entries = new ArrayList<>();
        List<ProfileLayout.Entry> social = new ArrayList<>();
        ConfigurationNode entriesNode = menu.node("entries");
        // Without an entries section both lists come from the defaults; with one, only the keys
        // listed there are shown.
        if (entriesNode.virtual()) {
            entries.addAll(defaults.entries());
            social.addAll(defaults.social());
        } else {
            // Unknown keys are warned and skipped, so one wrong key does not hide the remaining
            // entries.
            for (Map.Entry<Object, ? extends ConfigurationNode> entry : entriesNode.childrenMap().entrySet()) {
                String key = entry.getKey().toString();
                // The key names the entry kind and its value holds the placement.
                Optional<ProfileLayout.Entry.Kind> kind = ProfileLayout.Entry.Kind.byId(key);
                if (kind.isEmpty()) {
                    warnings.add("profile.menu.entries." + key + ": unknown entry, use currencies, level, rank, language, friends, party or clan");
                    continue;
                }
                // Social entries are kept in their own list, apart from the other entries.
                List<ProfileLayout.Entry> target = kind.get().social() ? social : entries;
                // placement gets the menu size so it can check a numeric slot against it.
                try {
                    // An empty placement adds nothing, leaving the entry out of the menu.
                    ProfileLayout.placement(entry.getValue().getString(), size)
                            .ifPresent(slot -> target.add(new ProfileLayout.Entry(kind.get(), slot)));
                } catch (IllegalArgumentException e) {
                    warnings.add("profile.menu.entries." + key + ": " + e.getMessage());
                }
            }
        }
        // Social entries travel in their own list, apart from the other entries.
        return new ProfileLayout(head, rows, headSlot, entryRow, actionRow,
                backSlot, closeSlot, entries, languageClick, social);
    }

    /** @return {@code -1} hides the slot, an out of range slot falls back to {@code fallback}, or {@code -1} if that does not fit either. */
    private static int slot(ConfigurationNode menu, String key, int fallback, int size, List<String> warnings) {
        // A missing key reads as the fallback itself, so only present values can trigger the
        // warning.
        int slot = menu.node(key).getInt(fallback);
        // -1 is accepted as is, anything below it or at size and above is out of range.
        if (slot < -1 || slot >= size) {
            // For example with 1 row (9 slots) and a fallback of 13, the slot becomes -1 and is
            // hidden rather than placed outside the menu.
            int corrected = fallback < size ? fallback : -1;
            warnings.add("profile.menu." + key + ": " + slot + " is outside of the menu, using " + corrected);
            return corrected;
        }
        return slot;
    }

    /**
     * Reads a text or a list of texts. A single value becomes one entry, a map with one key (for example
     * an unquoted {@code player: shop}) is turned back into {@code key: value}.
     *
     * <p>Unreadable entries are skipped with a warning. One broken line never costs the whole list.
     */
    private static List<String> strings(ConfigurationNode node, String path, List<String> warnings) {
        // An absent key gives an empty list with no warning, so optional lists such as lore may be
        // left out.
        if (node.virtual()) return List.of();
        // A scalar or a map counts as one value; lists are read entry by entry below.
        if (!node.isList()) {
            Optional<String> single = text(node);
            if (single.isEmpty()) {
                warnings.add(path + ": expected a text or a list of texts, put the value in quotes");
            }
            return single.map(List::of).orElse(List.of());
        }
        List<String> values = new ArrayList<>();
        // Each child is converted on its own, so one unreadable entry only costs that entry.
        List<? extends ConfigurationNode> children = node.childrenList();
        for (int index = 0; index < children.size(); index++) {
            Optional<String> value = text(children.get(index));
            if (value.isPresent()) {
                values.add(value.get());
            } else {
                // The entry number is one based, so the first item of the list is reported as
                // entry 1.
                warnings.add(path + " entry " + (index + 1) + ": could not be read, put the whole entry in quotes");
            }
        }
        return values;
    }

    /**
     * Returns empty for anything that is neither a scalar nor a single-key map with a scalar
     * value.
     */
    private static Optional<String> text(ConfigurationNode node) {
        // YAML reads an unquoted line such as - player: shop as a map with one key, so this branch
        // restores the text player: shop.
        if (node.isMap()) {
            Map<Object, ? extends ConfigurationNode> children = node.childrenMap();
            // A map with zero or several keys cannot be turned back into one line.
            if (children.size() != 1) return Optional.empty();
            var entry = children.entrySet().iterator().next();
            String value = entry.getValue().getString();
            // A nested list or map as the value has no string form, so it yields empty as well.
            return value == null ? Optional.empty() : Optional.of(entry.getKey() + ": " + value);
        }
        // getString gives null for lists and maps, and ofNullable turns that into empty.
        return Optional.ofNullable(node.getString());
    }

    // --- comments written into the file ---

    private static List<String> header() {
        // Lines of the comment block written at the top of the file.
        List<String> lines = new ArrayList<>();
        lines.add("TORVAREN Lobby settings. Restart the server after changes.");
        lines.add("Spawns and void heights are set in game with /setspawn and /setvoid and live in locations.yml.");
        // The empty line separates the lobby notes from the shared text help lines.
        lines.add("");
        lines.addAll(YamlComments.TEXT_HELP);
        // An unmodifiable copy, so the shared HEADER cannot be changed by a caller.
        return List.copyOf(lines);
    }

    /**
     * Maps dotted node paths such as lobbies.worlds to the comment lines written above that key in
     * the file.
     */
    private static Map<String, List<String>> comments() {
        // Keys must match the node paths writeDefaults creates, for example
        // custom-items.example.permission.
        Map<String, List<String>> comments = new LinkedHashMap<>();
        comments.put("features", List.of("Switch whole lobby features on or off."));
        comments.put("features.lobby-selector", List.of(
                "Lobby selector item and menu. The item only shows up when there is more than one lobby."));
        comments.put("features.premium-lobby", List.of(
                "Premium lobby item. It only shows up when a premium lobby exists."));
        comments.put("features.void-teleport", List.of(
                "Brings falling players back to the spawn. Stays off per world until /setvoid <y> is used."));
        comments.put("features.spawn-on-join", List.of(
                "Teleports joining players to a lobby spawn. Nobody is moved while no spawn is set."));
        comments.put("features.lobby-distribution", List.of(
                "Spreads joining players over the world lobbies below instead of always using the first one."));
        comments.put("worlds", List.of(
                "Worlds where protection, hotbar items, double jump and void teleport apply.",
                "The worlds of the lobbies below and every world with a /setspawn spawn are always included."));
        comments.put("lobbies", List.of("Several lobbies on this server, one world each."));
        comments.put("lobbies.distribution", List.of(
                "How joining players are spread: least-players, fill-first or random.",
                "fill-first fills the lobbies in the order below up to their soft-max-players."));
        comments.put("lobbies.premium-auto-join", List.of(
                "false keeps premium lobbies for an explicit choice in the selector or with the premium item."));
        comments.put("lobbies.worlds", List.of(
                "id: display-name and icon (a material) show up in the lobby selector.",
                "soft-max-players only steers the distribution, 0 means no limit.",
                "A permission makes a lobby premium. Every lobby uses the /setspawn spawn of its world."));
        comments.put("lobbies.worlds.premium", List.of(
                "Example premium lobby: create the world, run /setspawn there and set enabled to true."));
        comments.put("items", List.of("Built in hotbar items. Slots go from 0 (left) to 8 (right), materials are item names."));
        comments.put("items.premium-lobby", List.of(
                "Brings players to the premium lobby: a premium lobby above or a lobby server in servers.yml",
                "with a permission property. target picks one by id or server name, empty picks automatically."));
        comments.put("features.nick-tool", List.of(
                "Nick tool in the hotbar for players with a nick permission. Needs the nick module of TorvarenCore."));
        comments.put("features.silent-lobby", List.of(
                "Silent lobby item: players who switch it on see nobody, nobody sees them and lobby chat stays quiet."));
        comments.put("items.nick-tool", List.of(
                "Opens a small nick menu. permission empty means every player with a torvaren.nick.* permission."));
        comments.put("items.silent-lobby", List.of(
                "Toggles the silent lobby. active-material shows while it is on, permission decides who gets it."));
        comments.put("custom-items", List.of(
                "Your own hotbar items. Actions run per click: right-click, left-click, shift-right-click and",
                "shift-left-click. Shift clicks fall back to the plain click, a plain list means right click.",
                "Actions: 'player: <command>', 'console: <command>', 'message: <text>', 'actionbar: <text>',",
                "'menu: navigator|lobbies|profile|languages|friends|party|nick', 'server: <name>', 'group: <group>',",
                "'lobby: <lobby id>' and 'sound: <key> [volume] [pitch]'.",
                "%player% works in commands and texts, PlaceholderAPI placeholders too when it is installed.",
                "name and lore also accept message keys from messages_<language>.yml."));
        comments.put("custom-items.example", List.of("Example item, set enabled to true to try it."));
        comments.put("custom-items.example.custom-model-data", List.of("0 means none."));
        comments.put("custom-items.example.permission", List.of("Only players with this permission get the item. Empty means everyone."));
        comments.put("profile", List.of("What the profile head item and the profile menu show."));
        comments.put("profile.head", List.of(
                "Lore of the profile head item, line by line: currencies, 'currency: <id>', level, rank, clan, empty",
                "or 'text: <text>'. Text lines may use PlaceholderAPI placeholders.",
                "Lines from other plugins: 'attribute: <key>' shows one, attributes shows all others there.",
                "Without an attributes line they follow at the end."));
        comments.put("profile.menu", List.of("Layout of the profile menu. Slots count from 0 (top left), -1 hides."));
        comments.put("profile.menu.entry-row", List.of("Row of currencies, level and rank (0 is the top row)."));
        comments.put("profile.menu.action-row", List.of(
                "Row of language, friends, party and clan. Use the same number as entry-row for one shared row."));
        comments.put("profile.menu.language-click", List.of(
                "menu (or auto) opens a list of every language with flag heads, toggle switches directly",
                "between two languages."));
        comments.put("profile.menu.entries", List.of(
                "auto centers the entry in its row, a number pins it to that slot, off hides it.",
                "currencies takes one slot per currency. language needs at least two languages.",
                "friends, party and clan show up when the TORVAREN proxy has the friends, party or clan module on."));
        // The unmodifiable copy is shared by every load call through COMMENTS; Map.copyOf does not
        // keep insertion order.
        return Map.copyOf(comments);
    }
}
