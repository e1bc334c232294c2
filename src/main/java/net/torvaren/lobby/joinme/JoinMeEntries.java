/*
 * Adds a join-me entry to the lobby navigator and, when it is clicked, shows the join requests the
 * clicking player may see as a paged menu of heads. register() adds the entry only when the joinme
 * module is enabled, the join-me service is a PaperJoinMe and its settings ask for a navigator
 * entry. The Subscription it gets back is kept so unregister() can undo it. A click asks the
 * service for the visible requests asynchronously, moves back to the server thread, and builds a
 * menu whose heads map back to request ids. Picking a head closes the menu and runs the join
 * command with that id.
 */
package net.torvaren.lobby.joinme;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.event.Subscription;
import net.torvaren.api.joinme.JoinMe;
import net.torvaren.api.joinme.JoinMeApi;
import net.torvaren.api.player.ViewerRules;
import net.torvaren.core.ModuleState;
import net.torvaren.core.gui.ClickContext;
import net.torvaren.core.gui.ItemBuilder;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.PagedMenu;
import net.torvaren.core.joinme.JoinMeView;
import net.torvaren.core.joinme.PaperJoinMe;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.api.LobbyMenuEntry;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.menu.MenuKit;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One instance under Guice, so every register() and unregister() call works on the same registered
 * list.
 */
@Singleton
public final class JoinMeEntries {

    public static final String ID = "torvaren-joinme";

    /** Position of the entry in the navigator. */
    private static final int ORDER = -30;

    /**
     * Row count handed to the PagedMenu built in menu().
     */
    private static final int ROWS = 4;

    private final LobbyPlugin plugin;
    private final LobbyExtensions extensions;
    private final ModuleState modules;
    private final MenuService menus;
    private final MenuKit kit;
    private final JoinMeView view;

    /** What our own registrations added, so unregister() takes exactly that back. */
    private final List<Subscription> registered = new ArrayList<>();

    @Inject
    public JoinMeEntries(LobbyPlugin plugin, LobbyExtensions extensions, ModuleState modules,
                         MenuService menus, MenuKit kit, JoinMeView view) {
        this.plugin = plugin;
        this.extensions = extensions;
        this.modules = modules;
        this.menus = menus;
        this.kit = kit;
        this.view = view;
    }

    /**
     * Each successful call appends its own Subscription, and unregister() takes back every one of
     * them.
     */
    public void register() {
        if (!modules.enabled("joinme")) {
            return;
        }

        service().filter(joinMe -> joinMe.settings().navigatorEntry())
                .ifPresent(joinMe -> registered.add(extensions.navigator().register(entry(joinMe))));
    }

    public void unregister() {
        // Everything is unsubscribed first and the list is then cleared, so a second unregister()
        // finds an empty list and does nothing.
        registered.forEach(Subscription::unsubscribe);
        registered.clear();
    }

    /**
     * Only a PaperJoinMe implementation counts: any other registered JoinMeApi service yields
     * empty, just as no service at all does.
     */
    private static Optional<PaperJoinMe> service() {
        return JoinMeApi.service()
                .filter(PaperJoinMe.class::isInstance)
                .map(PaperJoinMe.class::cast);
    }

    private LobbyMenuEntry entry(PaperJoinMe joinMe) {
        return new LobbyMenuEntry() {

            @Override
            public String id() {
                return ID;
            }

            @Override
            public ItemStack icon(Player viewer) {
                // The number of known requests drives both the lore and the glow. With 3 open the
                // lore shows the count message with count=3 and the rocket glows; with 0 it shows
                // the none message and does not glow.
                int open = joinMe.known().size();

                List<Component> lore = new ArrayList<>();
                lore.add(open == 0
                        ? view.render(viewer, "joinme.menu.none")
                        : view.render(viewer, "joinme.menu.count", Placeholder.unparsed("count", Integer.toString(open))));

                return ItemBuilder.of(Material.FIREWORK_ROCKET)
                        .name(view.render(viewer, "joinme.menu.name"))
                        .lore(lore)
                        // Something actually joinable should stand out.
                        .glow(open > 0)
                        .build();
            }

            @Override
            public void click(ClickContext context) {
                // click only starts the lookup; the menu opens later, once the future completes.
                open(context.player(), joinMe);
            }

            @Override
            public int order() {
                return ORDER;
            }
        };
    }

    private void open(Player player, PaperJoinMe joinMe) {
        // The future may complete on any thread, so the callback is scheduled onto the server
        // thread before it touches the player or opens an inventory.
        joinMe.visibleTo(player.getUniqueId()).whenComplete((found, error) -> plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The lookup can outlast the player's session; this check keeps a menu or message from
            // going to a player who has already left.
            if (!player.isOnline()) {
                return;
            }

            // A failed lookup ends in a message rather than an empty menu.
            if (error != null) {
                player.sendMessage(view.render(player, "joinme.unavailable"));
                return;
            }

            menus.open(player, menu(player, found));
        }));
    }

    private PagedMenu menu(Player viewer, List<JoinMe> joinMes) {
        // Keyed by identity: two heads can be equal stacks and still stand for
        // different join requests.
        Map<ItemStack, String> ids = new IdentityHashMap<>();
        List<ItemStack> heads = new ArrayList<>();

        for (JoinMe joinMe : joinMes) {
            ItemStack head = head(viewer, joinMe);
            ids.put(head, joinMe.id());
            heads.add(head);
        }

        // With no requests, a single barrier says the list is empty. It never enters ids, so
        // clicking it finds no id and does nothing.
        if (heads.isEmpty()) {
            heads.add(ItemBuilder.of(Material.BARRIER)
                    .name(view.render(viewer, "joinme.menu.empty"))
                    .build());
        }

        // The supplier hands back the same heads list each time instead of building new stacks, so
        // the instances stored in ids stay the ones the menu holds.
        return new PagedMenu(view.render(viewer, "joinme.menu.title"), ROWS, () -> heads, (context, stack) -> {
            String id = ids.get(stack);
            if (id == null) {
                // Not one of the heads.
                return;
            }

            // The close is scheduled through the kit, then the mapped id goes to the join command.
            // For example, id abc runs "joinme join abc".
            kit.closeLater(context.player());
            // Through the plain command, so its own checks apply.
            context.player().performCommand("joinme join " + id);
        }, view.render(viewer, "joinme.menu.previous"), view.render(viewer, "joinme.menu.next"));
    }

    private ItemStack head(Player viewer, JoinMe joinMe) {
        // Works out from the viewer id, the creator id and the real-name permission whether this
        // viewer may see who the creator really is.
        boolean revealed = ViewerRules.revealsRealName(
                viewer.getUniqueId(), joinMe.creator(), viewer.hasPermission("torvaren.nick.realname"));

        // One resolver per request fills the name and every lore line, so they all read from the
        // same values.
        TagResolver resolver = view.resolver(viewer, joinMe);

        ItemBuilder builder = ItemBuilder.of(Material.PLAYER_HEAD)
                .name(view.render(viewer, "joinme.menu.head", resolver))
                .lore(List.of(
                        view.render(viewer, "joinme.menu.head-game", resolver),
                        view.render(viewer, "joinme.menu.head-players", resolver),
                        view.render(viewer, "joinme.menu.head-state", resolver),
                        view.render(viewer, "joinme.menu.head-time", resolver),
                        Component.empty(),
                        view.render(viewer, "joinme.menu.head-click", resolver)));

        // The skull carries the creator's profile only when the creator isn't nicked or the viewer
        // may see real names; otherwise the head keeps the default look and doesn't give away the
        // creator's skin.
        if (revealed || !joinMe.nicked()) {
            builder.skullOwner(plugin.getServer().getOfflinePlayer(joinMe.creator()));
        }

        return builder.build();
    }
}
