/*
 * Handles /setspawn for players holding torvaren.lobby.setspawn. With no argument it records the
 * player's current position and facing as the spawn of their world, and with clear or remove it
 * deletes that spawn. Either change goes into LocationsFile in memory first. LobbyWorlds is then
 * refreshed, so a world that gains or loses lobby status moves its current players into or out of
 * the lobby setup. The file is written on the injected executor and the outcome is reported on the
 * main thread; after setting a spawn, the command also hints about the void height.
 */
package net.torvaren.lobby.command;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.LocationsFile;
import net.torvaren.lobby.config.SpawnPoint;
import net.torvaren.lobby.player.LobbyPlayerSetup;
import net.torvaren.lobby.world.LobbyWorlds;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Sets or clears the spawn of the player's current world in {@code locations.yml}.
 */
@Singleton
public final class SetSpawnCommand implements TabExecutor {

    /** Permission required to use the command. */
    public static final String PERMISSION = "torvaren.lobby.setspawn";

    /**
     * Both words clear the spawn, but only the first is offered in tab completion.
     */
    private static final List<String> CLEAR = List.of("clear", "remove");

    private final LobbyPlugin plugin;
    private final LocationsFile locations;
    private final LobbyWorlds worlds;
    private final LobbySettings settings;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final ExecutorService executor;
    private final CoreConfig config;
    private final LobbyPlayerSetup setup;

    @Inject
    public SetSpawnCommand(LobbyPlugin plugin, LocationsFile locations, LobbyWorlds worlds,
            LobbySettings settings, LocaleService locale, ProfileService profiles,
            ExecutorService executor, CoreConfig config, LobbyPlayerSetup setup) {
        this.plugin = plugin;
        this.locations = locations;
        this.worlds = worlds;
        this.settings = settings;
        this.locale = locale;
        this.profiles = profiles;
        this.executor = executor;
        this.config = config;
        this.setup = setup;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console has no position or world, so it gets players-only in the default locale.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(locale.render("general.players-only",
                    Locale.forLanguageTag(config.defaultLocale())));
            return true;
        }
        Locale playerLocale = PlayerLocales.of(player, profiles);
        if (!player.hasPermission(PERMISSION)) {
            player.sendMessage(locale.render("general.no-permission", playerLocale));
            return true;
        }

        // The command always targets the world the player stands in; no argument selects another
        // world.
        String world = player.getWorld().getName();

        // Matched ignoring case, so CLEAR or Remove also clear. Any other argument falls through,
        // is ignored, and the spawn is set.
        if (args.length > 0 && CLEAR.contains(args[0].toLowerCase(Locale.ROOT))) {
            // removeSpawn returns false when the world had no spawn; in that case nothing is
            // refreshed or saved.
            if (!locations.removeSpawn(world)) {
                player.sendMessage(locale.render("lobby.setspawn.none", playerLocale,
                        Placeholder.unparsed("world", world)));
                return true;
            }
            // Removing a spawn can change the world's lobby status, so visitors are brought in
            // line before the file is saved.
            refreshWorld(player.getWorld());
            save(player, locale.render("lobby.setspawn.cleared", playerLocale,
                    Placeholder.unparsed("world", world)), playerLocale);
            return true;
        }

        Location location = player.getLocation();
        // Stores the exact coordinates plus yaw and pitch, so the spawn faces the way the setter
        // was looking.
        SpawnPoint point = new SpawnPoint(world, location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
        // Applied in memory before the refresh so LobbyWorlds sees the new spawn; the disk write
        // happens later, in save.
        locations.spawn(point);
        refreshWorld(player.getWorld());

        // The success message is rendered now but sent only after the save completes without
        // error.
        save(player, locale.render("lobby.setspawn.success", playerLocale,
                Placeholder.unparsed("x", coordinate(point.x())),
                Placeholder.unparsed("y", coordinate(point.y())),
                Placeholder.unparsed("z", coordinate(point.z())),
                Placeholder.unparsed("world", world)), playerLocale);

        // Read after the spawn is set, to compare the spawn against this world's void height.
        OptionalDouble voidHeight = locations.voidHeight(world);
        // Void teleport enabled with no height for this world gets the hint. Otherwise, a set
        // height above the spawn, such as a spawn at y 40.0 under a height of 50.0, gets the
        // below-void warning showing 50.0. That warning appears even while void teleport is
        // disabled.
        if (settings.enabled("void-teleport") && voidHeight.isEmpty()) {
            player.sendMessage(locale.render("lobby.setspawn.void-hint", playerLocale));
        } else if (voidHeight.isPresent() && point.y() < voidHeight.getAsDouble()) {
            player.sendMessage(locale.render("lobby.setspawn.below-void", playerLocale,
                    Placeholder.unparsed("y", coordinate(voidHeight.getAsDouble()))));
        }
        return true;
    }

    /**
     * Reloads the worlds and brings every visitor in line with the result, so creating or removing
     * the last spawn takes effect without a restart or a rejoin.
     */
    private void refreshWorld(World world) {
        // Sampled before the refresh so a change in lobby status can be detected.
        boolean before = worlds.isLobbyWorld(world);
        // Refreshing recomputes the lobby worlds, so the after value reflects the spawn just set
        // or removed.
        worlds.refresh();
        boolean after = worlds.isLobbyWorld(world);
        // When status is unchanged, as when an existing spawn is only moved, players already
        // inside keep their current state.
        if (before == after) {
            return;
        }
        // Everyone now in the world enters or leaves the lobby setup to match the new status,
        // without having to rejoin.
        for (Player inside : world.getPlayers()) {
            if (after) {
                setup.enter(inside, false);
            } else {
                setup.leave(inside);
            }
        }
    }

    private void save(Player player, Component success, Locale playerLocale) {
        // The file write runs off the main thread on the injected executor. whenComplete fires on
        // both success and failure, and runTask moves the callback back onto the server thread
        // before it touches the player.
        CompletableFuture.runAsync(locations::save, executor)
                .whenComplete((unused, error) -> plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // If the player went offline during the write, nothing is reported, and on
                    // failure nothing is logged either.
                    if (!player.isOnline()) {
                        return;
                    }
                    // error is non-null when save threw. The change already applied in memory
                    // stays in place even though the file was not written.
                    if (error != null) {
                        plugin.getLogger().warning("Could not save locations.yml: " + error.getMessage());
                        player.sendMessage(locale.render("lobby.setspawn.failed", playerLocale));
                        return;
                    }
                    player.sendMessage(success);
                }));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && sender.hasPermission(PERMISSION)) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            // limit(1) keeps only "clear", so typing "r" gets no suggestion even though remove
            // still works when typed in full.
            return CLEAR.stream().limit(1).filter(option -> option.startsWith(prefix)).toList();
        }
        return List.of();
    }

    /**
     * Formats with one decimal in the ROOT locale, so the decimal separator is always a dot
     * whatever the server locale; 12.04 becomes "12.0".
     */
    static String coordinate(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
