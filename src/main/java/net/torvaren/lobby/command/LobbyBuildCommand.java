/*
 * Handles the /build command. A player with torvaren.lobby.build toggles their own build mode,
 * while naming another player takes it away from them and needs torvaren.lobby.build.others
 * instead. Entering build sets creative mode. Leaving it, by either path, goes through finish:
 * inside a lobby world it reapplies the lobby entry setup and the void rescue, and elsewhere it
 * falls back to the server's default game mode. BuildModeService holds who is building, and tab
 * completion lists those players for staff.
 */
package net.torvaren.lobby.command;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.listener.VoidTeleportListener;
import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.player.LobbyPlayerSetup;
import net.torvaren.lobby.world.LobbyWorlds;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Toggles build mode for the sender, or, with {@code torvaren.lobby.build.others}, takes it away
 * from another player.
 */
@Singleton
public final class LobbyBuildCommand implements TabExecutor {

    /**
     * Injected once; as a singleton, this instance serves every invocation of the command.
     */
    private final LobbyPlugin plugin;
    private final BuildModeService buildMode;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final LobbyPlayerSetup setup;
    private final LobbyWorlds worlds;
    private final VoidTeleportListener voidTeleport;
    private final CoreConfig config;

    @Inject
    public LobbyBuildCommand(LobbyPlugin plugin, BuildModeService buildMode, LocaleService locale,
            ProfileService profiles, LobbyPlayerSetup setup, LobbyWorlds worlds,
            VoidTeleportListener voidTeleport, CoreConfig config) {
        this.plugin = plugin;
        this.buildMode = buildMode;
        this.locale = locale;
        this.profiles = profiles;
        this.setup = setup;
        this.worlds = worlds;
        this.voidTeleport = voidTeleport;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A sender's own name toggles them, so /build <yourself> matches /build; naming someone
        // else takes build mode away from them.
        boolean self = args.length >= 1 && sender instanceof Player own
                && args[0].equalsIgnoreCase(own.getName());
        // Any argument that is not the sender's own name goes to takeAway, and that includes every
        // argument from the console. For example, player Alex typing /build alex falls through to
        // the toggle below.
        if (args.length >= 1 && !self) {
            takeAway(sender, args[0]);
            return true;
        }
        if (sender instanceof Player player) {
            Locale playerLocale = localeOf(player);
            // Only the self toggle checks torvaren.lobby.build; takeAway checks the others
            // permission instead.
            if (!player.hasPermission("torvaren.lobby.build")) {
                player.sendMessage(locale.render("general.no-permission", playerLocale));
                return true;
            }
            // toggle returns the new state, so true means the player has just entered build mode.
            if (buildMode.toggle(player)) {
                // Stepping into build gives creative, kept until they toggle back.
                player.setGameMode(GameMode.CREATIVE);
                setup.startBuilding(player);
                player.sendMessage(locale.render("lobby.build.enabled", playerLocale));
            } else {
                // Leaving build restores the full lobby state rather than only switching the game
                // mode back.
                finish(player);
                player.sendMessage(locale.render("lobby.build.disabled", playerLocale));
            }
            return true;
        }
        // Console senders get the usage.
        sender.sendMessage(locale.render("lobby.build.usage-console", localeOf(sender)));
        return true;
    }

    /** Takes another player out of build mode. */
    private void takeAway(CommandSender sender, String name) {
        Locale senderLocale = localeOf(sender);
        // The permission is checked before the name lookup, so a sender without it gets
        // no-permission whether or not the name is online.
        if (!sender.hasPermission("torvaren.lobby.build.others")) {
            sender.sendMessage(locale.render("general.no-permission", senderLocale));
            return;
        }
        // Only an exact name matches here, so a partial name gets player-not-found.
        Player target = plugin.getServer().getPlayerExact(name);
        if (target == null) {
            sender.sendMessage(locale.render("general.player-not-found", senderLocale,
                    Placeholder.unparsed("player", name)));
            return;
        }
        // disable returns false when the target was not building; that case is reported, and the
        // target's state is left untouched.
        if (!buildMode.disable(target)) {
            sender.sendMessage(locale.render("lobby.build.not-active", senderLocale,
                    Placeholder.unparsed("player", target.getName())));
            return;
        }
        finish(target);
        // Skips the notice when the target is the sender, so they receive only the one
        // confirmation below.
        if (!sender.equals(target)) {
            target.sendMessage(locale.render("lobby.build.taken-target", localeOf(target),
                    Placeholder.unparsed("player", sender.getName())));
        }
        sender.sendMessage(locale.render("lobby.build.taken", senderLocale,
                Placeholder.unparsed("player", target.getName())));
    }

    /**
     * Restores a player to the state a fresh lobby entry leaves them in when taken out of build
     * mode, or to the server's default game mode when they are outside the lobby worlds.
     */
    private void finish(Player player) {
        // Outside lobby worlds the lobby setup does not apply, so only the game mode is reset from
        // creative.
        if (!worlds.isLobbyWorld(player.getWorld())) {
            player.setGameMode(plugin.getServer().getDefaultGameMode());
            return;
        }
        // In the lobby, restore it exactly as entering the world would, and pull them back to safety
        // should they be falling into the void.
        setup.stopBuilding(player);
        voidTeleport.rescueIfFalling(player);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only senders who may take build mode away get suggestions, since plain /build needs no
        // argument.
        if (args.length == 1 && sender.hasPermission("torvaren.lobby.build.others")) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            // Ids whose player is offline resolve to null and are dropped. The remaining names are
            // prefix-matched ignoring case, so "al" matches Alex and ALBERT, and are then sorted
            // ignoring case.
            return buildMode.players().stream().map(id -> plugin.getServer().getPlayer(id)).filter(Objects::nonNull)
                    .map(Player::getName).filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .sorted(String.CASE_INSENSITIVE_ORDER).toList();
        }
        return List.of();
    }

    private Locale localeOf(CommandSender sender) {
        // Players get their own locale through PlayerLocales and their profile; the console and
        // other senders get the configured default locale tag.
        return sender instanceof Player player ? PlayerLocales.of(player, profiles)
                : Locale.forLanguageTag(config.defaultLocale());
    }
}
