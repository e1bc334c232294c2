/*
 * Carries out a custom item's parsed actions for one player, one after another in list order. Each
 * action's type picks its effect: a command run as the player or the console, a chat or action-bar
 * message, a menu, travel to a server, group or world lobby, or a sound. Command text has its
 * placeholders replaced as a plain string before the formatter expands it further. Message text is
 * rendered in the player's locale, with the player and world names as extra placeholders.
 */
package net.torvaren.lobby.action;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.menu.LobbyMenus;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.network.LobbyTarget;
import net.torvaren.lobby.network.LobbyTravel;
import net.torvaren.lobby.util.ConfigText;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/**
 * Executes the actions of a custom item.
 */
@Singleton
public final class ActionRunner {

    private final LobbyPlugin plugin;
    private final ProfileService profiles;
    private final TextFormatter formatter;
    private final ConfigText texts;
    private final LobbyMenus menus;
    private final LobbyTravel travel;
    private final LobbyDirectory lobbies;

    @Inject
    public ActionRunner(LobbyPlugin plugin,
                        ProfileService profiles,
                        TextFormatter formatter,
                        ConfigText texts,
                        LobbyMenus menus,
                        LobbyTravel travel,
                        LobbyDirectory lobbies) {
        this.plugin = plugin;
        this.profiles = profiles;
        this.formatter = formatter;
        this.texts = texts;
        this.menus = menus;
        this.travel = travel;
        this.lobbies = lobbies;
    }

    /** Runs the actions in their order, stopping once the player is offline. */
    public void run(Player player, List<ItemAction> actions) {
        // The online check runs before every action, the first one included, so once the player
        // goes offline partway through the list no later action is run for them.
        for (ItemAction action : actions) {
            if (!player.isOnline()) {
                return;
            }
            run(player, action);
        }
    }

    private void run(Player player, ItemAction action) {
        switch (action.type()) {
            // Command actions are stored without a leading slash by ItemAction.parse, so the
            // expanded text can be passed straight to performCommand, which runs it with the
            // player's own permissions.
            case PLAYER -> player.performCommand(expand(player, action.argument()));
            // Unlike PLAYER, this runs the same expanded text as the console sender, not as the
            // player.
            case CONSOLE -> plugin.getServer().dispatchCommand(
                plugin.getServer().getConsoleSender(), expand(player, action.argument()));
            case MESSAGE -> player.sendMessage(text(player, action.argument()));
            case ACTIONBAR -> player.sendActionBar(text(player, action.argument()));
            case MENU -> {
                // A false result from menus.open is answered with travel.deny for the player
                // instead of opening anything.
                if (!menus.open(player, action.argument())) {
                    travel.deny(player);
                }
            }
            case SERVER -> travel.connect(player, action.argument());
            case GROUP -> travel.playGroup(player, action.argument());
            // A name that matches no world lobby is denied to the player and also logged as a
            // warning, so the config mistake shows up in the server log.
            case LOBBY -> lobbies.worldLobby(action.argument())
                .ifPresentOrElse(lobby -> travel.travel(player,
                        new LobbyTarget.WorldTarget(lobby)),
                    () -> {
                        travel.deny(player);
                        plugin.getLogger().warning("Custom item action 'lobby: "
                            + action.argument() + "' points to no enabled world lobby");
                    });
            case SOUND -> {
                // The argument was already checked when the action was parsed and is parsed again
                // on each run, for example "block.note_block.pling 0.5 2" gives volume 0.5 and
                // pitch 2, played on the master source and emitted at the player.
                SoundSpec spec = SoundSpec.parse(action.argument());
                player.playSound(Sound.sound(Key.key(spec.key()),
                    Sound.Source.MASTER, spec.volume(), spec.pitch()),
                    Sound.Emitter.self());
            }
        }
    }

    /** Placeholders in command actions expand before the command runs. */
    private String expand(Player player, String command) {
        // Plain literal replacement, so "give %player% diamond" for a player named Steve becomes
        // "give Steve diamond" before the formatter expands it further for this player's UUID.
        String replaced = command
            .replace("%player%", player.getName())
            .replace("%uuid%", player.getUniqueId().toString())
            .replace("%world%", player.getWorld().getName());
        return formatter.expandExternal(player.getUniqueId(), replaced);
    }

    private Component text(Player player, String raw) {
        // Unparsed placeholders insert the player and world names as literal text, so markup
        // inside a name is never read as MiniMessage tags.
        Locale playerLocale = PlayerLocales.of(player, profiles);
        return texts.render(raw, playerLocale, player.getUniqueId(),
            Placeholder.unparsed("player", player.getName()),
            Placeholder.unparsed("world", player.getWorld().getName()));
    }
}
