/*
 * Handles the leaderboard admin command and its tab completion. Every action first needs the
 * permission and a StatsService. create and move use the sending player's location, while remove
 * and list work from any sender. Changes go through LeaderboardDisplays and are then written by
 * save(), which does the file write on the injected executor and sends the success or failure
 * message back on the server thread. Messages use the player's profile locale or the configured
 * default.
 */
package net.torvaren.lobby.leaderboard;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.stats.StatPeriod;
import net.torvaren.api.stats.StatsApi;
import net.torvaren.api.stats.StatsService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.stats.StatTexts;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Place, move, remove and list the leaderboards.
 */
@Singleton
public final class LeaderboardCommand implements TabExecutor {

    public static final String PERMISSION = "torvaren.lobby.leaderboard";

    /**
     * Offered for the first argument; onCommand switches on the same words.
     */
    private static final List<String> ACTIONS = List.of("create", "remove", "move", "list");

    private final LobbyPlugin plugin;
    private final LeaderboardDisplays displays;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final StatTexts texts;
    private final CoreConfig config;
    private final ExecutorService executor;

    @Inject
    public LeaderboardCommand(LobbyPlugin plugin, LeaderboardDisplays displays, LocaleService locale,
                              ProfileService profiles, StatTexts texts, CoreConfig config, ExecutorService executor) {
        this.plugin = plugin;
        this.displays = displays;
        this.locale = locale;
        this.profiles = profiles;
        this.texts = texts;
        this.config = config;
        this.executor = executor;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Optional<StatsService> service = StatsApi.service();
        // A missing stats service is answered just like a missing permission.
        if (!sender.hasPermission(PERMISSION) || service.isEmpty()) {
            send(sender, "general.no-permission");
            return true;
        }

        // Lowercased so CREATE also works; no arguments at all fall through to the usage message.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "create" -> create(sender, args, service.get());
            case "remove" -> remove(sender, args);
            case "move" -> move(sender, args);
            case "list" -> list(sender);
            default -> send(sender, "lobby.leaderboard.usage");
        }

        // Handled either way - the sender always gets an answer of our own.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        Optional<StatsService> service = StatsApi.service();
        // Without permission or stats nothing is suggested, matching what onCommand would refuse.
        if (!sender.hasPermission(PERMISSION) || service.isEmpty()) {
            return List.of();
        }

        if (args.length == 1) {
            return filter(ACTIONS, args[0]);
        }

        String action = args[0].toLowerCase(Locale.ROOT);

        if (action.equals("remove") || action.equals("move")) {
            if (args.length == 2) {
                // remove and move complete only the board id in the second position.
                return filter(displays.file().boards().stream().map(LeaderboardBoard::id).toList(), args[1]);
            }

            return List.of();
        }

        if (!action.equals("create")) {
            return List.of();
        }

        return switch (args.length) {
            case 3 -> filter(statKeys(service.get()), args[2]);
            // The two optional values may come in either order, so both positions offer the
            // enabled periods and the sizes, filtered by the argument being typed.
            case 4, 5 -> filter(Stream.concat(
                    periods(service.get()).stream(), SIZES.stream()).toList(), args[args.length - 1]);
            default -> List.of();
        };
    }

    /**
     * Suggestions only; parsing accepts any size from 1 to MAX_SIZE.
     */
    private static final List<String> SIZES = List.of("5", "10", "15", "20");

    private void create(CommandSender sender, String[] args, StatsService stats) {
        if (!(sender instanceof Player player)) {
            send(sender, "general.players-only");
            return;
        }

        // Periods are checked against those the stats service reports as enabled.
        LeaderboardArguments.Result result = LeaderboardArguments.create(args, stats.periods());
        if (result instanceof LeaderboardArguments.Invalid invalid) {
            // Every placeholder is supplied whatever the key, so each message template can pick
            // the ones it uses; id and stat both carry the rejected value.
            send(sender, invalid.messageKey(),
                    Placeholder.unparsed("id", invalid.value()),
                    Placeholder.unparsed("stat", invalid.value()),
                    Placeholder.unparsed("periods", String.join(", ", periods(stats))),
                    Placeholder.unparsed("max", Integer.toString(LeaderboardBoard.MAX_SIZE)));
            return;
        }

        LeaderboardArguments.Create create = (LeaderboardArguments.Create) result;

        // create never replaces an existing board: a taken id is refused.
        if (displays.file().board(create.id()).isPresent()) {
            send(sender, "lobby.leaderboard.exists", Placeholder.unparsed("id", create.id()));
            return;
        }

        // At the player's position, turned to face them.
        Location location = player.getLocation();
        // Adding 180 to the yaw turns the board back toward the player: a player facing 90 gets a
        // board at 270.
        LeaderboardBoard board = new LeaderboardBoard(create.id(), create.stat(), create.period(), create.size(),
                location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw() + 180f, "", "");

        // The display changes before the file is saved; a failed save reports failure but does not
        // undo the placement here.
        displays.place(board);

        Locale locale = language(sender);
        save(sender, "lobby.leaderboard.created",
                Placeholder.unparsed("id", board.id()),
                Placeholder.component("stat", texts.name(stats.definition(board.stat()), locale)),
                Placeholder.component("period", texts.period(board.period(), locale)),
                Placeholder.unparsed("size", Integer.toString(board.size())));
    }

    private void remove(CommandSender sender, String[] args) {
        if (args.length != 2) {
            send(sender, "lobby.leaderboard.usage");
            return;
        }

        // Lowercased to match stored ids, while the unknown message echoes what was typed.
        String id = args[1].toLowerCase(Locale.ROOT);
        if (displays.file().board(id).isEmpty()) {
            send(sender, "lobby.leaderboard.unknown", Placeholder.unparsed("id", args[1]));
            return;
        }

        displays.remove(id);
        save(sender, "lobby.leaderboard.removed", Placeholder.unparsed("id", id));
    }

    private void move(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            send(sender, "general.players-only");
            return;
        }

        if (args.length != 2) {
            send(sender, "lobby.leaderboard.usage");
            return;
        }

        Optional<LeaderboardBoard> found = displays.file().board(args[1].toLowerCase(Locale.ROOT));
        if (found.isEmpty()) {
            send(sender, "lobby.leaderboard.unknown", Placeholder.unparsed("id", args[1]));
            return;
        }

        Location location = player.getLocation();
        // at() keeps the id, stat, period, size and texts; only the position and facing change.
        LeaderboardBoard moved = found.get().at(location.getWorld().getName(), location.getX(),
                location.getY(), location.getZ(), location.getYaw() + 180f);

        displays.place(moved);
        save(sender, "lobby.leaderboard.moved", Placeholder.unparsed("id", moved.id()));
    }

    private void list(CommandSender sender) {
        List<LeaderboardBoard> boards = displays.file().boards();
        if (boards.isEmpty()) {
            send(sender, "lobby.leaderboard.list-empty");
            return;
        }

        Locale locale = language(sender);
        List<Component> lines = new ArrayList<>();
        lines.add(this.locale.render("lobby.leaderboard.list-header", locale,
                Placeholder.unparsed("count", Integer.toString(boards.size()))));

        for (LeaderboardBoard board : boards) {
            // Coordinates are rounded for display with Math.round, so 12.5 shows as 13 and -12.5
            // as -12.
            lines.add(this.locale.render("lobby.leaderboard.list-entry", locale,
                    Placeholder.unparsed("id", board.id()),
                    Placeholder.unparsed("stat", board.stat()),
                    Placeholder.component("period", texts.period(board.period(), locale)),
                    Placeholder.unparsed("size", Integer.toString(board.size())),
                    Placeholder.unparsed("world", board.world()),
                    Placeholder.unparsed("x", Long.toString(Math.round(board.x()))),
                    Placeholder.unparsed("y", Long.toString(Math.round(board.y()))),
                    Placeholder.unparsed("z", Long.toString(Math.round(board.z())))));
        }

        lines.forEach(sender::sendMessage);
    }

    /** Saves off the main thread, then answers on it. */
    private void save(CommandSender sender, String success, TagResolver... resolvers) {
        // The file write runs on the injected executor, keeping disk work off the server thread.
        // whenComplete then schedules the reply back, and error is non-null if save threw.
        CompletableFuture.runAsync(displays.file()::save, executor).whenComplete((ignored, error) ->
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    if (error != null) {
                        plugin.getLogger().log(Level.WARNING, "Could not save leaderboards.yml", error);
                        send(sender, "lobby.leaderboard.failed");
                    } else {
                        send(sender, success, resolvers);
                    }
                }));
    }

    /**
     * The definition keys first, then every game's featured keys - each only
     * once.
     */
    private static List<String> statKeys(StatsService stats) {
        // LinkedHashSet keeps first-seen order and drops repeats, so a featured key that is also a
        // definition key appears once, at the definition's place.
        Set<String> keys = new LinkedHashSet<>();
        stats.definitions().forEach(definition -> keys.add(definition.key()));
        stats.games().forEach(game -> keys.addAll(game.featured()));

        return List.copyOf(keys);
    }

    private static List<String> periods(StatsService stats) {
        Set<StatPeriod> enabled = stats.periods();

        // Declaration order.
        return Stream.of(StatPeriod.values()).filter(enabled::contains).map(StatPeriod::id).collect(Collectors.toList());
    }

    private Locale language(CommandSender sender) {
        // Players get their profile locale; the console and other senders get the configured
        // default language tag.
        return sender instanceof Player player
                ? PlayerLocales.of(player, profiles)
                : Locale.forLanguageTag(config.defaultLocale());
    }

    private void send(CommandSender sender, String key, TagResolver... resolvers) {
        sender.sendMessage(locale.render(key, language(sender), resolvers));
    }

    private static List<String> filter(List<String> options, String input) {
        // Case-insensitive prefix match; an empty input keeps every option.
        String lower = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }
}
