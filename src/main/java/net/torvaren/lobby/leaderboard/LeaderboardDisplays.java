/*
 * Keeps one text display entity per board and per language in use, each hidden by default and
 * shown only to players whose resolved language matches it. start registers the listeners, gives
 * every online player a language, spawns the boards whose chunks are loaded and schedules refresh;
 * stop undoes all of this. The viewers map decides which languages exist: spawn creates entities
 * only for languages found in it, and refresh drops entities for languages no longer in it. Stats
 * are fetched asynchronously in load, cached in data and written into every language entity on the
 * main thread, where text builds the lines from that cache.
 */
package net.torvaren.lobby.leaderboard;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.stats.Leaderboard;
import net.torvaren.api.stats.LeaderboardEntry;
import net.torvaren.api.stats.StatDefinition;
import net.torvaren.api.stats.StatsApi;
import net.torvaren.api.stats.StatsService;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.core.stats.StatTexts;
import net.torvaren.lobby.LobbyPlugin;
import net.torvaren.lobby.util.ConfigText;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Shows the leaderboards as non-persistent text display entities.
 *
 * <p>A board is made of one entity per language, every player only gets the
 * entity in his own language shown. Without a stats service the boards show
 * their empty rows.
 */
@Singleton
public final class LeaderboardDisplays implements Listener {

    private final LobbyPlugin plugin;
    private final LeaderboardsFile file;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final StatTexts texts;
    private final ConfigText configText;
    private final CoreConfig config;

    /** The text displays per board and per language. */
    private final Map<String, Map<String, TextDisplay>> entities = new HashMap<>();

    /** The newest data per board. */
    private final Map<String, Leaderboard> data = new ConcurrentHashMap<>();

    /** The language each online viewer gets shown. */
    private final Map<UUID, String> viewers = new HashMap<>();

    /**
     * The repeating refresh timer; it is null before start and after stop, so stop can run twice
     * without failing.
     */
    private BukkitTask task;

    @Inject
    public LeaderboardDisplays(LobbyPlugin plugin, LeaderboardsFile file, LocaleService locale,
                               ProfileService profiles, StatTexts texts, ConfigText configText,
                               CoreConfig config) {
        this.plugin = plugin;
        this.file = file;
        this.locale = locale;
        this.profiles = profiles;
        this.texts = texts;
        this.configText = configText;
        this.config = config;
    }

    /**
     * Starts the boards. Boards in a not yet loaded chunk or a missing world
     * are kept and spawn once their chunk loads.
     */
    public void start() {
        // Warnings gathered while reading the file are only logged here, once per start.
        file.warnings().forEach(warning -> plugin.getLogger().warning(warning));
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Languages are assigned before spawning because spawn creates entities only for languages
        // in viewers; with nobody online no entity is created, and onJoin spawns them later.
        plugin.getServer().getOnlinePlayers().forEach(this::assign);
        file.boards().forEach(this::spawn);
        // The first refresh runs after 20 ticks, then every refreshSeconds * 20 ticks, so the
        // default of 30 seconds gives 600 ticks.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin,
                this::refresh, 20L, file.refreshSeconds() * 20L);
    }

    /** Removes every board text again. */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Listeners go first, so no join or chunk load event can spawn entities again while they
        // are being removed.
        HandlerList.unregisterAll(this);
        entities.values().forEach(byLanguage -> byLanguage.values().forEach(Entity::remove));
        entities.clear();
        viewers.clear();
        data.clear();
    }

    public LeaderboardsFile file() {
        return file;
    }

    /** Places a new board, replaces an existing one of the same id. */
    public void place(LeaderboardBoard board) {
        // The old entities and the cached rows of this id are dropped first, so the new board
        // never shows rows of a previous stat while load is still running.
        despawn(board.id());
        file.put(board);
        data.remove(board.id());
        spawn(board);
        // load completes later; until then the texts show empty rows.
        load(board);
    }

    /** Removes a board, false when the id was unknown. */
    public boolean remove(String id) {
        // Entities and cached data are dropped even for an id the file does not know; the result
        // only reports the file.
        despawn(id);
        data.remove(id);
        return file.remove(id);
    }

    /** Reloads every board, also the language board of players who joined since. */
    public void refresh() {
        plugin.getServer().getOnlinePlayers().forEach(this::assign);
        // The languages still in use after reassigning every online player.
        Set<String> languages = new HashSet<>(viewers.values());
        for (LeaderboardBoard board : file.boards()) {
            // Languages no viewer uses anymore and entities that are no longer
            // valid are removed, spawn brings them back when they are needed.
            Map<String, TextDisplay> shown = entities.getOrDefault(board.id(), Map.of());
            // Keys are collected into a list first because despawn removes from this same map,
            // which must not change while it is streamed.
            shown.entrySet().stream()
                    .filter(entry -> !languages.contains(entry.getKey()) || !entry.getValue().isValid())
                    .map(Map.Entry::getKey).toList()
                    .forEach(language -> despawn(board.id(), language));
            // spawn refills the languages still missing, then load refreshes every language of the
            // board.
            spawn(board);
            load(board);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Next tick, once the player is fully online.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                assign(player);
                // Spawning every board creates entities for the new player's language if it is
                // new; languages that already have a valid entity are skipped by spawn.
                file.boards().forEach(this::spawn);
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the viewer entry goes; entities of a language nobody uses anymore stay until the
        // next refresh removes them.
        viewers.remove(event.getPlayer().getUniqueId());
    }

    /** Spawns the boards of a chunk that loads, one tick later. */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Boards are matched by the world name and chunk coordinates stored with each board.
        List<LeaderboardBoard> inside = file.boards().stream()
                .filter(board -> board.world().equals(chunk.getWorld().getName()))
                .filter(board -> board.chunkX() == chunk.getX() && board.chunkZ() == chunk.getZ())
                .toList();
        if (!inside.isEmpty()) {
            // spawn checks again that the chunk is loaded, so a chunk that unloads within that
            // tick is skipped.
            plugin.getServer().getScheduler().runTask(plugin,
                    () -> inside.forEach(this::spawn));
        }
    }

    /** Loads the top of a board and updates its texts on the main thread. */
    private void load(LeaderboardBoard board) {
        // Without a stats service nothing is cached, so text renders only empty rows.
        Optional<StatsService> stats = StatsApi.service();
        if (stats.isEmpty()) {
            return;
        }
        // The completion can run off the main thread; on an error the warning is logged and the
        // previously cached rows stay.
        stats.get().top(board.stat(), board.period(), board.size()).whenComplete((top, error) -> {
            if (error != null) {
                plugin.getLogger().log(Level.WARNING,
                        "Could not load the leaderboard " + board.id(), error);
                return;
            }
            // Entities and the cache are only touched on the main thread.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // Removed or replaced while the read was running, the entry must not come back.
                if (!file.board(board.id()).equals(Optional.of(board))) {
                    return;
                }
                data.put(board.id(), top);
                // Every language is re-rendered with the new rows; invalid entities are skipped
                // and replaced by the next refresh.
                entities.getOrDefault(board.id(), Map.of()).forEach((language, display) ->
                        { if (display.isValid()) { display.text(text(board, language)); } });
            });
        });
    }

    /**
     * Records the player's language and moves visibility to it. An unchanged language returns
     * early, so refresh calling this for everyone does no work. Switching from de to en hides the
     * de entity of every board and shows the en one; a missing en entity is created and shown by
     * the next spawn.
     */
    private void assign(Player player) {
        String language = language(player);
        String previous = viewers.put(player.getUniqueId(), language);
        if (language.equals(previous)) {
            return;
        }
        for (Map<String, TextDisplay> byLanguage : entities.values()) {
            if (previous != null && byLanguage.containsKey(previous)) {
                player.hideEntity(plugin, byLanguage.get(previous));
            }
            TextDisplay display = byLanguage.get(language);
            if (display != null && display.isValid()) {
                player.showEntity(plugin, display);
            }
        }
    }

    private void spawn(LeaderboardBoard board) {
        World world = plugin.getServer().getWorld(board.world());
        if (world == null || !world.isChunkLoaded(board.chunkX(), board.chunkZ())) {
            // World missing right now or chunk unloaded, keep the board for a
            // later time it is there.
            return;
        }
        // The map is created even when no viewer exists yet, so later calls find the board.
        Map<String, TextDisplay> byLanguage = entities.computeIfAbsent(board.id(), k -> new HashMap<>());
        // Only the languages someone can actually see get an entity, the rest
        // is spawned the moment such a player shows up.
        for (String language : new HashSet<>(viewers.values())) {
            TextDisplay existing = byLanguage.get(language);
            if (existing != null && existing.isValid()) {
                continue;
            }
            // Pitch is always 0; only the yaw comes from the board.
            Location location = new Location(world, board.x(), board.y(), board.z(), board.yaw(), 0f);
            // Bukkit runs this consumer before the entity enters the world, so it is hidden and
            // styled before any player could see it.
            TextDisplay display = world.spawn(location, TextDisplay.class, entity -> {
                entity.setPersistent(false);
                entity.setVisibleByDefault(false);
                style(entity);
                entity.text(text(board, language));
            });
            byLanguage.put(language, display);
            // The new entity is shown to every online viewer of its language; offline players give
            // null and are skipped.
            viewers.forEach((uuid, chosen) -> {
                Player viewer = plugin.getServer().getPlayer(uuid);
                if (viewer != null && chosen.equals(language)) {
                    viewer.showEntity(plugin, display);
                }
            });
        }
    }

    private void despawn(String id) {
        Map<String, TextDisplay> byLanguage = entities.remove(id);
        if (byLanguage != null) {
            byLanguage.values().forEach(Entity::remove);
        }
    }

    /**
     * Removes a single language entity and keeps the board's map for the other languages.
     */
    private void despawn(String id, String language) {
        Map<String, TextDisplay> byLanguage = entities.get(id);
        if (byLanguage == null) {
            return;
        }
        TextDisplay display = byLanguage.remove(language);
        if (display != null) {
            display.remove();
        }
    }

    private void style(TextDisplay entity) {
        LeaderboardsFile.Display display = file.display();
        entity.setBillboard(billboard(display.billboard()));
        entity.setAlignment(TextDisplay.TextAlignment.CENTER);
        entity.setShadowed(display.shadow());
        entity.setSeeThrough(false);
        entity.setLineWidth(display.lineWidth());
        // An empty colour keeps the client's default background; "none" gives ARGB zero, a fully
        // transparent colour.
        Optional<Integer> argb = display.argb();
        if (argb.isPresent()) {
            entity.setDefaultBackground(false);
            entity.setBackgroundColor(Color.fromARGB(argb.get()));
        } else {
            entity.setDefaultBackground(true);
        }
        float scale = (float) display.scale();
        // The translation is kept, both rotations reset and the scale applied evenly, so a scale
        // of 2.0 gives the vector (2, 2, 2).
        Transformation current = entity.getTransformation();
        entity.setTransformation(new Transformation(current.getTranslation(),
                new AxisAngle4f(), new Vector3f(scale, scale, scale), new AxisAngle4f()));
    }

    /** The text a board shows in one language. */
    private Component text(LeaderboardBoard board, String language) {
        Locale target = Locale.forLanguageTag(language);
        Optional<StatsService> stats = StatsApi.service();
        // Without a stats service a plain definition of the stat key is used for the name.
        StatDefinition definition = stats
                .map(service -> service.definition(board.stat()))
                .orElseGet(() -> StatDefinition.of(board.stat()));
        Component stat = texts.name(definition, target);
        Component period = texts.period(board.period(), target);
        TagResolver[] heading = {
                Placeholder.component("stat", stat),
                Placeholder.component("period", period)};

        List<Component> lines = new ArrayList<>();
        // A blank board title uses the shared message; otherwise the board's own text is rendered
        // with the same stat and period placeholders.
        lines.add(board.title().isBlank()
                ? locale.render("lobby.leaderboard.title", target, heading)
                : configText.render(board.title(), target, null, heading));
        lines.add(locale.render("lobby.leaderboard.period", target, heading));
        // An empty line separates the heading from the rows.
        lines.add(Component.empty());

        Leaderboard top = data.get(board.id());
        // Always exactly board.size() rows: with size 10 and three cached entries, three filled
        // rows follow seven empty ones.
        for (int position = 1; position <= board.size(); position++) {
            Optional<LeaderboardEntry> entry = top == null ? Optional.empty() : top.entry(position);
            // The entry's own rank is used when present, the position otherwise.
            Component rank = rank(entry.map(LeaderboardEntry::rank).orElse(position), target);
            if (entry.isEmpty()) {
                lines.add(locale.render("lobby.leaderboard.empty", target,
                        Placeholder.component("rank", rank)));
                continue;
            }
            // Without a stats service the raw number is shown.
            String value = stats
                    .map(service -> service.format(board.stat(), entry.get().value(), target))
                    .orElse(Long.toString(entry.get().value()));
            TagResolver[] row = {
                    Placeholder.component("rank", rank),
                    // The name is data, the value is already a formatted text.
                    Placeholder.unparsed("player", entry.get().name()),
                    Placeholder.unparsed("value", value),
                    Placeholder.component("stat", stat),
                    Placeholder.component("period", period)};
            lines.add(board.line().isBlank()
                    ? locale.render("lobby.leaderboard.line", target, row)
                    : configText.render(board.line(), target, null, row));
        }
        return Component.join(JoinConfiguration.newlines(), lines);
    }

    /**
     * The rank cell, an own message for the first three places when one
     * exists, the general one with the number otherwise.
     */
    private Component rank(int rank, Locale target) {
        // Rank 2 looks up "lobby.leaderboard.rank.2"; when raw returns the key itself it counts as
        // missing and the general message is used. Rank 5 goes straight to the general message.
        String key = "lobby.leaderboard.rank." + rank;
        if (rank > 3 || locale.raw(key, target).equals(key)) {
            return locale.render("lobby.leaderboard.rank.other", target,
                    Placeholder.unparsed("rank", Integer.toString(rank)));
        }
        return locale.render(key, target);
    }

    private String language(Player player) {
        // An empty language falls back to the language of the configured default locale.
        String language = PlayerLocales.of(player, profiles).getLanguage();
        return language.isEmpty() ? Locale.forLanguageTag(config.defaultLocale()).getLanguage() : language;
    }

    private static Display.Billboard billboard(String value) {
        // Display already strips and lowercases the value, so "Fixed " matches; anything unknown
        // becomes CENTER.
        return switch (value) {
            case "fixed" -> Display.Billboard.FIXED;
            case "vertical" -> Display.Billboard.VERTICAL;
            case "horizontal" -> Display.Billboard.HORIZONTAL;
            default -> Display.Billboard.CENTER;
        };
    }
}
