/*
 * Shows the nick tool inventory for one player and performs its actions through the nick service
 * that the lobby items supply. Opening reads the player's current nick, the auto-nick flag and
 * whether nicks are shown on this server. It then builds a three-row menu whose buttons depend on
 * permissions and on whether a nick is present. Each action runs asynchronously, and its
 * completion moves back to the server's main thread. There it reports the outcome if the player is
 * still online and reopens the menu so the new state is shown.
 */
package net.torvaren.lobby.menu;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.nick.NickResult;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.Menu;
import net.torvaren.core.gui.MenuButton;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.nick.NickManager;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.item.LobbyItems;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The menu of the nick tool: shows the current nick and offers a random
 * nick, the auto-nick toggle and removing the nick.
 */
@Singleton
public final class NickToolMenu {

    /**
     * Slots in the three-row menu: status, random, auto and remove sit in columns 1, 3, 5 and 7 of
     * row 1, and close sits in the middle of row 2.
     */
    private static final int STATUS = 10;
    private static final int RANDOM = 12;
    private static final int AUTO = 14;
    private static final int REMOVE = 16;
    private static final int CLOSE = 22;

    /**
     * Chime at volume 0.6 and pitch 1.5, played after successful nick results and after every
     * auto-nick toggle.
     */
    private static final Sound DONE = Sound.sound(Key.key("block.note_block.chime"),
            Sound.Source.MASTER, 0.6F, 1.5F);

    private final LobbyPlugin plugin;
    private final MenuService menus;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final MenuKit kit;
    private final LobbyItems items;

    @Inject
    public NickToolMenu(LobbyPlugin plugin, MenuService menus, LocaleService locale,
                        ProfileService profiles, MenuKit kit, LobbyItems items) {
        this.plugin = plugin;
        this.menus = menus;
        this.locale = locale;
        this.profiles = profiles;
        this.kit = kit;
        this.items = items;
    }

    /**
     * The missing-service check comes before the permission check, so without a nick service every
     * player sees the disabled message. The values read here are a snapshot, and the buttons and
     * their actions use them as they were when the menu opened.
     */
    public void open(Player player) {
        Locale l = PlayerLocales.of(player, profiles);
        Optional<NickService> service = items.nickService();
        if (service.isEmpty()) {
            player.sendMessage(locale.render("nick.disabled", l));
            return;
        }
        if (!items.permitted(player, "nick-tool")) {
            player.sendMessage(locale.render("general.no-permission", l));
            return;
        }
        NickService nick = service.get();
        UUID uuid = player.getUniqueId();
        // A shown nick wins, and a stored nick is used only when none is shown. The remove button
        // therefore also appears for a nick that is stored but not displayed.
        Optional<String> current = nick.shownNick(uuid).or(() -> nick.storedNick(uuid));
        boolean auto = nick.autoNick(uuid);
        boolean shownHere = nick.nicksShownHere();

        Menu menu = new Menu(locale.render("lobby.nick-tool.title", l), 3);
        kit.fill(menu);
        menu.button(STATUS, kit.decoration(status(player, l, current, auto, shownHere)));

        // Without torvaren.nick.use the random slot keeps whatever fill placed there; the auto
        // slot below follows the same rule with its own permission.
        if (player.hasPermission("torvaren.nick.use")) {
            // The label reads random.again when a nick is present, otherwise random.name.
            menu.button(RANDOM, new MenuButton(ItemBuilder.of(Material.NAME_TAG)
                    .name(locale.render(current.isPresent() ? "lobby.nick-tool.random.again"
                            : "lobby.nick-tool.random.name", l))
                    .lore(locale.render("lobby.nick-tool.random.lore", l))
                    .glow(true).build(),
                    context -> run(context.player(), nick.nickRandom(uuid),
                            result -> report(context.player(), result))));
        }
        if (player.hasPermission("torvaren.nick.auto")) {
            // The dye colour shows the flag read at opening, and a click requests the opposite of
            // that flag.
            menu.button(AUTO, new MenuButton(ItemBuilder.of(auto ? Material.LIME_DYE : Material.GRAY_DYE)
                    .name(locale.render(auto ? "lobby.nick-tool.auto.on" : "lobby.nick-tool.auto.off", l))
                    .lore(locale.render("lobby.nick-tool.auto.lore", l)).build(),
                    context -> toggleAuto(context.player(), nick, !auto)));
        }
        // Remove is offered only when a nick exists. Its completion reads the auto-nick flag again
        // rather than using the snapshot.
        if (current.isPresent()) {
            menu.button(REMOVE, new MenuButton(ItemBuilder.of(Material.BARRIER)
                    .name(locale.render("lobby.nick-tool.remove.name", l))
                    .lore(locale.render("lobby.nick-tool.remove.lore", l,
                            Placeholder.unparsed("nick", current.get())))
                    .build(),
                    context -> run(context.player(), nick.unnick(uuid), result -> {
                        report(context.player(), result);
                        // auto-nick stays on after the removal — tell the player
                        if (result.status() == NickResult.Status.REMOVED && nick.autoNick(uuid)) {
                            context.player().sendMessage(locale.render("nick.auto-still-on",
                                    PlayerLocales.of(context.player(), profiles)));
                        }
                    })));
        }
        menu.button(CLOSE, kit.close(l));
        menus.open(player, menu);
    }

    /**
     * Builds the player-head status item with the nick or none, then the auto-nick state. Two
     * optional blocks follow, each after an empty line: a hint when nicks are not shown here, and
     * one for players allowed custom nicks.
     */
    private ItemStack status(Player player, Locale l, Optional<String> current, boolean auto, boolean shownHere) {
        List<Component> lore = new ArrayList<>();
        lore.add(current.map(name -> locale.render("lobby.nick-tool.status.nicked", l,
                        Placeholder.unparsed("nick", name)))
                .orElseGet(() -> locale.render("lobby.nick-tool.status.none", l)));
        lore.add(locale.render(auto ? "lobby.nick-tool.status.auto-on"
                : "lobby.nick-tool.status.auto-off", l));
        if (!shownHere) {
            lore.add(Component.empty());
            lore.add(locale.render("lobby.nick-tool.status.where", l));
        }
        if (player.hasPermission("torvaren.nick.custom")) {
            lore.add(Component.empty());
            lore.add(locale.render("lobby.nick-tool.status.custom", l));
        }
        return ItemBuilder.of(Material.PLAYER_HEAD).skullOwner(player)
                .name(locale.render("lobby.nick-tool.status.name", l,
                        Placeholder.unparsed("player", player.getName())))
                .lore(lore).build();
    }

    /**
     * whenComplete may run on any thread, so runTask moves the reply to the main thread before the
     * player is touched. An error yields the failed message; otherwise the message follows the
     * requested state. The chime plays and the menu reopens in either case.
     */
    private void toggleAuto(Player player, NickService nick, boolean enabled) {
        nick.setAutoNick(player.getUniqueId(), enabled).whenComplete((unused, error) ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (!player.isOnline()) {
                        return;
                    }
                    Locale l = PlayerLocales.of(player, profiles);
                    player.sendMessage(locale.render(error != null ? "nick.failed"
                            : enabled ? "nick.auto-on" : "nick.auto-off", l));
                    // tell the player when auto-nick is not used on this server
                    if (error == null && enabled && nick instanceof NickManager manager
                            && !manager.autoNickUsedHere()) {
                        player.sendMessage(locale.render("nick.auto-not-here", l));
                    }
                    player.playSound(DONE, Sound.Emitter.self());
                    open(player);
                }));
    }

    /**
     * Runs a nick action and, back on the main thread, passes its outcome to after and then
     * reopens the menu. An exceptional completion is turned into a FAILED result, which report
     * shows as nick.failed. Nothing happens if the player left before completion.
     */
    private void run(Player player, CompletableFuture<NickResult> action,
                     Consumer<NickResult> after) {
        action.whenComplete((result, error) ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (!player.isOnline()) {
                        return;
                    }
                    after.accept(error != null ? NickResult.of(NickResult.Status.FAILED) : result);
                    open(player);
                }));
    }

    /**
     * Maps each status to its message key; FAILED and any status without its own case fall to
     * nick.failed.
     */
    private void report(Player player, NickResult result) {
        Locale l = PlayerLocales.of(player, profiles);
        String key = switch (result.status()) {
            case APPLIED -> "nick.applied";
            case STORED -> "nick.stored";
            case REMOVED -> "nick.removed";
            case NOT_NICKED -> "nick.not-nicked";
            case INVALID_NAME -> "nick.invalid-name";
            case NAME_TAKEN -> "nick.name-taken";
            case NO_FREE_NAME -> "nick.no-free-name";
            case BUSY -> "nick.busy";
            case DISABLED -> "nick.disabled";
            default -> "nick.failed";
        };
        // The result name is bound to both the nick and the name tags, so a message can use
        // either.
        player.sendMessage(locale.render(key, l,
                Placeholder.unparsed("nick", result.name()),
                Placeholder.unparsed("name", result.name())));
        // The chime marks success only; a failure gets just the message.
        if (result.success()) {
            player.playSound(DONE, Sound.Emitter.self());
        }
    }
}
