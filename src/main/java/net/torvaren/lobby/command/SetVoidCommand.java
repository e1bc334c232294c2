/*
 * Handles a command that shows, sets or clears one world's void teleport height, and offers tab
 * completion for it. onCommand checks the permission and resolves the target world from the second
 * argument or from the player's own world. It then reads the first argument as off, here or a
 * number. The new height goes into the shared LocationsFile in memory at once, while the file save
 * runs on the injected executor. The reply and any warning hints are sent afterwards on the server
 * thread, rendered in the sender's locale, which is resolved once per call.
 */
package net.torvaren.lobby.command;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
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
import net.torvaren.lobby.config.LocationsFile;
import net.torvaren.lobby.world.LobbyWorlds;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

/// Reads, sets and disables a world's void teleport height,
/// persisted in {@code locations.yml}.
@Singleton
public final class SetVoidCommand implements TabExecutor {

    /// The permission guarding the command.
    public static final String PERMISSION = "torvaren.lobby.setvoid";

    /// Argument that disables the void height.
    private static final String OFF = "off";

    /// Argument for the height of the player's current position.
    private static final String HERE = "here";

    private final LobbyPlugin plugin;

    /**
     * Shared in-memory store of heights, changed here first and written to disk later by save.
     */
    private final LocationsFile locations;

    private final LobbyWorlds worlds;

    private final LocaleService locale;

    private final ProfileService profiles;

    /**
     * Runs the file save so disk I/O stays off the server thread.
     */
    private final ExecutorService executor;

    /**
     * Only the default locale is read from it, for senders that are not players.
     */
    private final CoreConfig config;

    @Inject
    public SetVoidCommand(
            final LobbyPlugin plugin,
            final LocationsFile locations,
            final LobbyWorlds worlds,
            final LocaleService locale,
            final ProfileService profiles,
            final ExecutorService executor,
            final CoreConfig config
    ) {
        this.plugin = plugin;
        this.locations = locations;
        this.worlds = worlds;
        this.locale = locale;
        this.profiles = profiles;
        this.executor = executor;
        this.config = config;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's own usage text; all feedback
     * comes from the locale messages.
     */
    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        Locale senderLocale = localeOf(sender);
        // The permission is checked before anything else, so an unauthorised sender learns nothing
        // about worlds or current heights.
        if (!sender.hasPermission(SetVoidCommand.PERMISSION)) {
            sender.sendMessage(this.locale.render("general.no-permission", senderLocale));
            return true;
        }

        // The target world is named by the second argument, falling back to the world the player stands in.
        // A sender that is not a player has to name it.
        World world;
        if (args.length >= 2) {
            world = this.plugin.getServer().getWorld(args[1]);
            if (world == null) {
                sender.sendMessage(this.locale.render("lobby.setvoid.unknown-world", senderLocale, Placeholder.unparsed("world", args[1])));
                return true;
            }
        } else if (sender instanceof final Player player) {
            world = player.getWorld();
        } else {
            sender.sendMessage(this.locale.render("lobby.setvoid.usage", senderLocale));
            return true;
        }
        // Heights are keyed by this world name in the locations store.
        String worldName = world.getName();

        // Without a height the command only reports the current state.
        if (args.length == 0) {
            // An empty result means the world has no height entry, which is reported as off.
            OptionalDouble current = this.locations.voidHeight(worldName);
            sender.sendMessage(current.isPresent()
                    ? this.locale.render("lobby.setvoid.status-on", senderLocale, Placeholder.unparsed("world", worldName), Placeholder.unparsed("y", SetSpawnCommand.coordinate(current.getAsDouble())))
                    : this.locale.render("lobby.setvoid.status-off", senderLocale, Placeholder.unparsed("world", worldName)));
            // The usage line follows the status so a bare call also shows how to change it.
            sender.sendMessage(this.locale.render("lobby.setvoid.usage", senderLocale));
            return true;
        }

        // The height is off, here (only within the target world) or a finite number.
        OptionalDouble height;
        // Lowercasing lets OFF or Here match, while the error message still echoes the argument as
        // typed.
        String value = args[0].toLowerCase(Locale.ROOT);
        if (value.equals(SetVoidCommand.OFF)) {
            height = OptionalDouble.empty();
        } else if (value.equals(SetVoidCommand.HERE) && sender instanceof final Player player && player.getWorld().equals(world)) {
            // Floored to a whole block, so a player at Y 64.7 sets 64.0 and one at -3.2 sets -4.0;
            // a console sender, or a player standing in another world, falls through to number
            // parsing, where "here" fails as invalid.
            height = OptionalDouble.of(Math.floor(player.getLocation().getY()));
        } else {
            try {
                double parsed = Double.parseDouble(value);
                // parseDouble accepts NaN and Infinity, which would make every comparison with a
                // height meaningless, so they are rejected like unparsable text.
                if (!Double.isFinite(parsed)) {
                    throw new NumberFormatException(value);
                }
                height = OptionalDouble.of(parsed);
            } catch (final NumberFormatException e) {
                sender.sendMessage(this.locale.render("lobby.setvoid.invalid", senderLocale, Placeholder.unparsed("value", args[0])));
                return true;
            }
        }

        // Apply in memory and answer after the file is written.
        this.locations.voidHeight(worldName, height);
        Component reply = height.isPresent()
                ? this.locale.render("lobby.setvoid.set", senderLocale, Placeholder.unparsed("world", worldName), Placeholder.unparsed("y", SetSpawnCommand.coordinate(height.getAsDouble())))
                : this.locale.render("lobby.setvoid.disabled", senderLocale, Placeholder.unparsed("world", worldName));
        List<Component> hints = new ArrayList<>();
        // Warns only when neither the lobby worlds nor the stored spawns offer any spawn point at
        // all.
        if (height.isPresent() && this.worlds.spawn(world).isEmpty() && this.locations.spawns().isEmpty()) {
            hints.add(this.locale.render("lobby.setvoid.no-spawn", senderLocale));
        }
        // For example, a spawn at Y 60 with a height of 64 puts the spawn itself below the void
        // line, so it is flagged.
        if (height.isPresent() && this.worlds.spawn(world).filter(spawn -> spawn.getY() < height.getAsDouble()).isPresent()) {
            hints.add(this.locale.render("lobby.setvoid.spawn-below", senderLocale, Placeholder.unparsed("world", worldName), Placeholder.unparsed("y", SetSpawnCommand.coordinate(height.getAsDouble()))));
        }
        if (height.isPresent() && !this.worlds.isLobbyWorld(world)) {
            hints.add(this.locale.render("lobby.setvoid.not-lobby-world", senderLocale, Placeholder.unparsed("world", worldName)));
        }

        // The save runs on the executor, the reply goes out on the server thread.
        CompletableFuture.runAsync(this.locations::save, this.executor)
                .whenComplete((unused, error) -> this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
                    // A player who logged out while the file was saved gets no message; a console
                    // sender always gets one.
                    if (sender instanceof final Player player && !player.isOnline()) {
                        return;
                    }
                    // On a failed save the player sees only a generic failure message, and the
                    // cause goes to the server log.
                    if (error != null) {
                        this.plugin.getLogger().warning("Could not save locations.yml: " + error.getMessage());
                        sender.sendMessage(this.locale.render("lobby.setvoid.failed", senderLocale));
                        return;
                    }
                    sender.sendMessage(reply);
                    hints.forEach(sender::sendMessage);
                }));
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!sender.hasPermission(SetVoidCommand.PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            // Option order is off, here, the player's world minimum height, then 0; distinct drops
            // the second 0 when the minimum height is itself 0.
            List<String> options = new ArrayList<>(List.of(SetVoidCommand.OFF));
            if (sender instanceof final Player player) {
                options.add(SetVoidCommand.HERE);
                options.add(String.valueOf(player.getWorld().getMinHeight()));
            }
            options.add("0");
            String prefix = args[0].toLowerCase(Locale.ROOT);
            return options.stream().distinct().filter(option -> option.startsWith(prefix)).toList();
        }
        if (args.length == 2) {
            // World names are matched case-insensitively but offered in their real case.
            String prefix = args[1].toLowerCase(Locale.ROOT);
            return this.plugin.getServer().getWorlds().stream()
                    .map(WorldInfo::getName)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .toList();
        }
        return List.of();
    }

    /// Console has no locale of its own, it formats messages in the default language.
    private Locale localeOf(final CommandSender sender) {
        // Players get the locale resolved from their profile via PlayerLocales; any other sender
        // uses the configured default language tag.
        return sender instanceof final Player player
                ? PlayerLocales.of(player, this.profiles)
                : Locale.forLanguageTag(this.config.defaultLocale());
    }

}
