package net.torvaren.lobby.menu;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.moderation.ModerationChannel;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.player.LobbyPlayerSetup;
import net.torvaren.lobby.util.ConfigText;
import net.torvaren.lobby.util.Languages;
import net.torvaren.lobby.world.LobbyWorlds;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The language picker: a grid of the network's languages where the one the player currently sees is marked as selected,
 * and picking another writes it to the profile and applies it on the spot.
 *
 * <p>Every label renders in the player's active language ({@link PlayerLocales#of}); the pick is stored together with the
 * {@code locale-override} setting.</p>
 */
@Singleton
public final class LanguageMenu {

    /** Languages per row. */
    private static final int PER_ROW = 5;
    /** Most languages shown in the grid; any beyond are not listed. */
    private static final int MAX_ENTRIES = 20;

    private static final Sound CHANGED = Sound.sound(
            Key.key("block.note_block.chime"), Sound.Source.MASTER, 0.6f, 1.4f);

    private final LobbyPlugin plugin;
    private final MenuService menuService;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final CoreConfig config;
    private final MenuKit kit;
    private final LobbyPlayerSetup setup;
    private final LobbyWorlds worlds;
    private final ModerationChannel channel;

    @Inject
    public LanguageMenu(LobbyPlugin plugin, MenuService menuService, LocaleService locale, ProfileService profiles,
                        CoreConfig config, MenuKit kit, LobbyPlayerSetup setup, LobbyWorlds worlds,
                        ModerationChannel channel) {
        this.plugin = plugin;
        this.channel = channel;
        this.menuService = menuService;
        this.locale = locale;
        this.profiles = profiles;
        this.config = config;
        this.kit = kit;
        this.setup = setup;
        this.worlds = worlds;
    }

    /** Every language the locale service has loaded. */
    public List<String> languages() {
        // The list is copied so callers see a fixed snapshot; later changes in the locale service
        // do not alter a list already handed out.
        return List.copyOf(locale.languages());
    }

    /** The language a player sees right now, resolved from {@link PlayerLocales#of} against the loaded languages. */
    public String current(Player player) {
        // Falls back to the configured default locale when the player's locale matches none of the
        // loaded languages, so the picker and profile always name a loaded language.
        return Languages.resolve(languages(), PlayerLocales.of(player, profiles), config.defaultLocale());
    }

    /** A language's native name. */
    public String name(String tag) {
        return locale.raw("language.name", Locale.forLanguageTag(tag));
    }

    /** A language's button glyph: the {@code language.icon} bundle key if the author set one, else plain paper. */
    public Material icon(String tag) {
        return ConfigText.material(
                locale.raw("language.icon", Locale.forLanguageTag(tag)), Material.PAPER);
    }

    /** The button icon: the {@code language.head} bundle key carrying a head texture →
     *  a head-skin button for that language; the language's icon otherwise. Read live, per language. */
    public ItemBuilder iconBuilder(String tag) {
        String head = locale.raw("language.head", Locale.forLanguageTag(tag));
        // A raw lookup that returns its own key means the bundle has no head texture for this
        // language; a blank value is treated the same way.
        if (head.equals("language.head") || head.isBlank()) return ItemBuilder.of(icon(tag));
        return ItemBuilder.of(Material.PLAYER_HEAD).headTexture(head);
    }

    /** Opens the picker; {@code back} returns to the profile. Every label renders live in the player's active language. */
    public void open(Player player, Consumer<Player> back) {
        Locale playerLocale = PlayerLocales.of(player, profiles);
        List<String> languages = languages();
        // Languages past MAX_ENTRIES are dropped, so with 23 loaded only the first 20 get buttons
        // and at most four content rows are built.
        int count = Math.min(languages.size(), MAX_ENTRIES);

        // Header + content + footer
        int contentRows = MenuLayout.rowsFor(count, PER_ROW);
        // Two rows are added for the header and the footer around the language grid.
        Menu menu = new Menu(locale.render("lobby.profile.language.title", playerLocale), contentRows + 2);
        kit.fill(menu);

        String current = current(player);
        // Content starts on row 1 because row 0 is the header.
        List<Integer> slots = MenuLayout.centeredSlots(1, count, PER_ROW);
        for (int i = 0; i < count; i++) {
            menu.button(slots.get(i), button(playerLocale, languages.get(i), current, back));
        }

        // First slot of the footer row: with 2 content rows the footer is row 3, so back lands in
        // slot 27 and close in slot 35.
        int bottom = (contentRows + 1) * 9;
        menu.button(bottom, kit.back(playerLocale, back));
        menu.button(bottom + 8, kit.close(playerLocale));
        menuService.open(player, menu);
    }

    /**
     * Persists {@code tag} as the player's language (locking the lobby via the {@code locale-override} flag) and jumps them into
     * it on the spot — no relog. Also used by the profile button's toggle-language mode.
     */
    public void switchTo(Player player, String tag, Consumer<Player> after) {
        // The player's locale is captured before the profile changes, so a failed save is still
        // reported in the language they were seeing.
        Locale fallback = PlayerLocales.of(player, profiles);
        profiles.modify(player.getUniqueId(), profile -> {
            profile.setLocale(tag);
            profile.getSettings().put("locale-override", "true");
        }).whenComplete((saved, error) -> plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The player may have left while the save ran, so nothing is sent to them then.
            if (!player.isOnline()) return;
            if (error != null) {
                player.sendMessage(locale.render("general.profile-not-loaded", fallback));
                return;
            }
            // Pass the new locale on right away.
            channel.sendLocale(player, Locale.forLanguageTag(tag));
            // In the lobby world, refresh the player's lobby items so they show the new language.
            if (worlds.isLobbyWorld(player.getWorld())) setup.refreshItems(player);
            // Announce the new language in itself, captioned with its own name.
            player.sendMessage(locale.render("lobby.profile.language.changed",
                    Locale.forLanguageTag(tag), Placeholder.unparsed("language", name(tag))));
            // The chime and the after-callback only run once the save has succeeded.
            player.playSound(CHANGED, Sound.Emitter.self());
            after.accept(player);
        }));
    }

    /** One language: its name + a click hint in the active language; the player's current language is the inert decoration. */
    private MenuButton button(Locale playerLocale, String tag, String current, Consumer<Player> back) {
        boolean selected = tag.equals(current);
        ItemStack icon = iconBuilder(tag)
                .name(locale.render("lobby.profile.language.entry", playerLocale,
                        Placeholder.unparsed("language", name(tag))))
                .lore(locale.render(selected ? "lobby.profile.language.selected" : "lobby.profile.language.select",
                        playerLocale))
                .glow(selected)
                .build();

        // The current language becomes a decoration, so clicking it never writes the same language
        // again.
        if (selected) return kit.decoration(icon);
        return new MenuButton(icon, ctx -> switchTo(ctx.player(), tag, back));
    }
}
