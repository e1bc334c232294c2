/*
 * Reads the board placements and the shared display style from a YAML file through Configurate,
 * skipping invalid boards, clamping numbers and writing the normalised result straight back with
 * comments. Everything but the boards is fixed after load. The boards map is replaced
 * copy-on-write under synchronisation and read through a volatile field, so readers always get a
 * complete map. put and remove change only memory; writing them to disk needs save.
 */
package net.torvaren.lobby.leaderboard;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.torvaren.api.stats.StatKeys;
import net.torvaren.api.stats.StatPeriod;
import net.torvaren.shared.config.YamlComments;

import org.spongepowered.configurate.ConfigurateException;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The placed leaderboards and their look, in their own file. Values out of
 * range are clamped, broken boards are skipped with a warning.
 */
public final class LeaderboardsFile {

    public static final String FILE_NAME = "leaderboards.yml";

    static final int DEFAULT_REFRESH_SECONDS = 30;

    /**
     * Written at the top of the file by YamlComments after every save.
     */
    private static final List<String> HEADER = List.of(
            "Leaderboards in the lobby, shown as floating text without a hologram plugin.",
            "Place them with /leaderboard create <id> <stat> [period] [size] where you stand, then use",
            "/leaderboard move, remove and list. Each player sees the board in his language, nicked players",
            "appear with their nick. The texts are lobby.leaderboard.* in the TorvarenCore messages files,",
            "title and line of a board replace them for that board (a text or a message key with %stat%,",
            "%period%, %rank%, %player% and %value%).");
    /**
     * Comments keyed by dotted node path, placed above the matching keys after every save.
     */
    private static final Map<String, List<String>> COMMENTS = Map.ofEntries(
            Map.entry("refresh-seconds", List.of(
                    "How often the boards show the newest numbers.")),
            Map.entry("display", List.of(
                    "Look of every board.")),
            Map.entry("display.billboard", List.of(
                    "center turns the board towards every player, fixed keeps the direction it was placed in,",
                    "vertical and horizontal turn it around one axis only.")),
            Map.entry("display.background", List.of(
                    "Background colour as #AARRGGBB (alpha first) or #RRGGBB, default for the grey Minecraft",
                    "background, none for no background.")),
            Map.entry("display.shadow", List.of("Shadow behind the letters.")),
            Map.entry("display.line-width", List.of("Width in pixels after which a line wraps.")),
            Map.entry("display.scale", List.of("Size of the board, 1.0 is normal.")),
            Map.entry("boards", List.of(
                    "Written by /leaderboard, period is alltime, weekly or monthly.")));

    private final Path file;
    private final int refreshSeconds;
    private final Display display;
    private final List<String> warnings;

    private volatile Map<String, LeaderboardBoard> boards;

    /** The shared style of every board. */
    public record Display(String billboard, String background, boolean shadow, int lineWidth, double scale) {

        /**
         * The values load falls back to when a key is missing.
         */
        public static final Display DEFAULT = new Display(
                "center", "#80101826", true, 250, 1.0);

        /**
         * Null values get defaults and the billboard is lowercased; a line width of 20 becomes 50,
         * and a scale of 0 becomes 0.1.
         */
        public Display {
            billboard = billboard == null ? "center" : billboard.strip().toLowerCase(Locale.ROOT);
            background = background == null ? "default" : background.strip();
            lineWidth = Math.clamp(lineWidth, 50, 1000);
            scale = Math.clamp(scale, 0.1, 10.0);
        }

        /** The background as ARGB, zero for "none", empty for anything that is no colour. */
        public Optional<Integer> argb() {
            String value = background.toLowerCase(Locale.ROOT);
            if (value.equals("none")) {
                return Optional.of(0);
            }
            // Only "#" followed by six or eight hex digits counts; "default" or any other text
            // gives empty.
            if (!value.matches("#([0-9a-f]{6}|[0-9a-f]{8})")) {
                return Optional.empty();
            }
            long parsed = Long.parseLong(value.substring(1), 16);
            // "#ff0000" has length 7, so full alpha is added: 0xFF000000 | 0xFF0000 = 0xFFFF0000.
            // Eight digits are used as given, and the int cast keeps the bits, so an alpha above
            // 0x7F gives a negative int.
            return Optional.of((int) (value.length() == 7 ? 0xFF000000L | parsed : parsed));
        }
    }

    private LeaderboardsFile(Path file, int refreshSeconds, Display display,
                             Map<String, LeaderboardBoard> boards, List<String> warnings) {
        this.file = file;
        this.refreshSeconds = refreshSeconds;
        this.display = display;
        // The copy keeps the file's order and is unmodifiable, so changes always build a new map.
        this.boards = Collections.unmodifiableMap(new LinkedHashMap<>(boards));
        this.warnings = List.copyOf(warnings);
    }

    /** Reads the file and writes it back, a missing one with its defaults. */
    public static LeaderboardsFile load(Path file) {
        List<String> warnings = new ArrayList<>();
        ConfigurationNode root;
        boolean readable = true;
        try {
            // A missing file gives an empty node, so every default applies. An unreadable one is
            // warned about and also treated as empty, but the save at the end leaves it as it is.
            root = Files.exists(file) ? loader(file).load() : loader(file).createNode();
        } catch (ConfigurateException e) {
            warnings.add(FILE_NAME + " could not be read: " + e.getMessage());
            root = loader(file).createNode();
            readable = false;
        }

        ConfigurationNode settings = root.node("display");
        Display display = new Display(
                settings.node("billboard").getString(Display.DEFAULT.billboard()),
                settings.node("background").getString(Display.DEFAULT.background()),
                settings.node("shadow").getBoolean(Display.DEFAULT.shadow()),
                settings.node("line-width").getInt(Display.DEFAULT.lineWidth()),
                settings.node("scale").getDouble(Display.DEFAULT.scale()));

        Map<String, LeaderboardBoard> boards = new LinkedHashMap<>();
        // Each child of "boards" is one board keyed by its id.
        for (var entry : root.node("boards").childrenMap().entrySet()) {
            String id = entry.getKey().toString();
            ConfigurationNode node = entry.getValue();
            String stat = node.node("stat").getString("");
            String periodText = node.node("period").getString(StatPeriod.ALL_TIME.id());
            Optional<StatPeriod> period = StatPeriod.byId(periodText);
            String world = node.node("world").getString("");
            // A skipped board is not kept, so the save at the end drops it from the file.
            if (!LeaderboardBoard.validId(id) || !StatKeys.valid(stat) || period.isEmpty() || world.isBlank()) {
                warnings.add("boards." + id + " needs a valid id, stat, period and world and is skipped");
                continue;
            }
            LeaderboardBoard board = new LeaderboardBoard(
                    id, stat, period.get(),
                    node.node("size").getInt(LeaderboardBoard.DEFAULT_SIZE), world,
                    node.node("x").getDouble(0),
                    node.node("y").getDouble(64),
                    node.node("z").getDouble(0),
                    (float) node.node("yaw").getDouble(0),
                    node.node("title").getString(""),
                    node.node("line").getString(""));
            boards.put(board.id(), board);
        }

        // Clamped to 5 to 3600 seconds, so 1 becomes 5.
        int refresh = Math.clamp(
                root.node("refresh-seconds").getInt(DEFAULT_REFRESH_SECONDS), 5, 3600);

        LeaderboardsFile loaded = new LeaderboardsFile(file, refresh, display, boards, warnings);
        // Saving right away writes the normalised values and the comments into the file.
        if (readable) {
            loaded.save();
        }
        return loaded;
    }

    public int refreshSeconds() {
        return refreshSeconds;
    }

    public Display display() {
        return display;
    }

    public List<String> warnings() {
        return warnings;
    }

    /**
     * A copy, so callers can iterate while put or remove replace the map.
     */
    public List<LeaderboardBoard> boards() {
        return List.copyOf(boards.values());
    }

    public Optional<LeaderboardBoard> board(String id) {
        // Lookups lowercase the id; null gives empty.
        return id == null ? Optional.empty() : Optional.ofNullable(boards.get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Stored under board.id() exactly as the board holds it.
     */
    public synchronized void put(LeaderboardBoard board) {
        Map<String, LeaderboardBoard> updated = new LinkedHashMap<>(boards);
        updated.put(board.id(), board);
        boards = Collections.unmodifiableMap(updated);
    }

    public synchronized boolean remove(String id) {
        if (id == null || !boards.containsKey(id.toLowerCase(Locale.ROOT))) {
            return false;
        }
        Map<String, LeaderboardBoard> updated = new LinkedHashMap<>(boards);
        updated.remove(id.toLowerCase(Locale.ROOT));
        boards = Collections.unmodifiableMap(updated);
        return true;
    }

    public synchronized void save() {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            YamlConfigurationLoader loader = loader(file);
            ConfigurationNode root = loader.createNode();
            root.node("refresh-seconds").set(refreshSeconds);
            root.node("display", "billboard").set(display.billboard());
            root.node("display", "background").set(display.background());
            root.node("display", "shadow").set(display.shadow());
            root.node("display", "line-width").set(display.lineWidth());
            root.node("display", "scale").set(display.scale());
            // With no boards, an empty map is written so the key and its comment stay in the file.
            if (boards.isEmpty()) {
                root.node("boards").set(Map.of());
            }
            for (LeaderboardBoard board : boards.values()) {
                write(root.node("boards", board.id()), board);
            }
            loader.save(root);
            // The comments are applied to the file only after it has been written.
            YamlComments.apply(file, HEADER, COMMENTS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(ConfigurationNode node, LeaderboardBoard board)
            throws SerializationException {
        node.node("stat").set(board.stat());
        node.node("period").set(board.period().id());
        node.node("size").set(board.size());
        node.node("world").set(board.world());
        node.node("x").set(round(board.x()));
        node.node("y").set(round(board.y()));
        node.node("z").set(round(board.z()));
        node.node("yaw").set(round(board.yaw()));
        node.node("title").set(board.title());
        node.node("line").set(board.line());
    }

    private static double round(double value) {
        // Two decimals: 12.345678 times 100 rounds to 1235, giving 12.35.
        return Math.round(value * 100.0) / 100.0;
    }

    private static YamlConfigurationLoader loader(Path file) {
        return YamlConfigurationLoader.builder().path(file)
                .nodeStyle(NodeStyle.BLOCK).indent(2).build();
    }
}
