/*
 * Stand-in for TorvarenCore (small working replacement): the network stats store, seeded from
 * plugins/TorvarenCore/stats.yml.
 *
 * stats.yml:
 *   periods: [alltime, weekly, monthly]           (the enabled periods)
 *   definitions: - {key: <stat key>, name: <MiniMessage name>}
 *   games:       - {id: <game>, featured: [<stat key>, ...]}
 *   players:     <name>: {uuid: optional (default the offline-mode uuid),
 *                         alltime: {<stat key>: <value>}, weekly: {...}, monthly: {...}}
 */
package net.torvaren.shared.stats;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.torvaren.api.stats.Leaderboard;
import net.torvaren.api.stats.LeaderboardEntry;
import net.torvaren.api.stats.PlayerStats;
import net.torvaren.api.stats.StatDefinition;
import net.torvaren.api.stats.StatKeys;
import net.torvaren.api.stats.StatPeriod;
import net.torvaren.api.stats.StatsService;
import net.torvaren.core.ModulesModule;

import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.ConfigurationNode;

/** Stored values per player and period; read only, as the lobby never writes stats. */
@Singleton
public final class DocumentStatsService implements StatsService {

    private record Holder(UUID uuid, String name, Map<StatPeriod, Map<String, Long>> values) {
    }

    private final ExecutorService executor;
    private final Set<StatPeriod> periods = EnumSet.noneOf(StatPeriod.class);
    private final List<StatDefinition> definitions = new ArrayList<>();
    private final List<Game> games = new ArrayList<>();
    private final Map<UUID, Holder> players = new LinkedHashMap<>();

    @Inject
    public DocumentStatsService(JavaPlugin plugin, ExecutorService executor) {
        this.executor = executor;
        ConfigurationNode root = ModulesModule.seed(plugin, "stats.yml", "/net/torvaren/shared/stats/stats.yml");
        root.node("periods").childrenList().forEach(node ->
                StatPeriod.byId(node.getString("")).ifPresent(periods::add));
        if (periods.isEmpty()) {
            periods.add(StatPeriod.ALL_TIME);
        }
        for (ConfigurationNode node : root.node("definitions").childrenList()) {
            String key = node.node("key").getString("");
            if (StatKeys.valid(key)) {
                definitions.add(new StatDefinition(StatKeys.key(key), node.node("name").getString()));
            }
        }
        for (ConfigurationNode node : root.node("games").childrenList()) {
            List<String> featured = node.node("featured").childrenList().stream()
                    .map(key -> StatKeys.key(key.getString(""))).filter(StatKeys::valid).toList();
            games.add(new Game(node.node("id").getString(""), featured));
        }
        root.node("players").childrenMap().forEach((name, node) -> {
            Map<StatPeriod, Map<String, Long>> values = new EnumMap<>(StatPeriod.class);
            for (StatPeriod period : StatPeriod.values()) {
                Map<String, Long> byKey = new HashMap<>();
                node.node(period.id()).childrenMap().forEach((key, value) ->
                        byKey.put(StatKeys.key(String.valueOf(key)), value.getLong(0L)));
                values.put(period, byKey);
            }
            UUID uuid = ModulesModule.playerId(String.valueOf(name), node);
            players.put(uuid, new Holder(uuid, String.valueOf(name), values));
        });
    }

    @Override
    public Set<StatPeriod> periods() {
        return Set.copyOf(periods);
    }

    @Override
    public List<StatDefinition> definitions() {
        return List.copyOf(definitions);
    }

    @Override
    public StatDefinition definition(String stat) {
        String key = StatKeys.key(stat);
        return definitions.stream().filter(d -> d.key().equals(key)).findFirst()
                .orElseGet(() -> StatDefinition.of(key));
    }

    @Override
    public List<Game> games() {
        return List.copyOf(games);
    }

    /** The stored values, best first; equal values share a rank (1, 2, 2, 4). */
    @Override
    public CompletableFuture<Leaderboard> top(String stat, StatPeriod period, int size) {
        String key = StatKeys.key(stat);
        return CompletableFuture.supplyAsync(() -> {
            List<Holder> ranked = players.values().stream()
                    .filter(h -> h.values().get(period).containsKey(key))
                    .sorted(Comparator.comparingLong((Holder h) -> h.values().get(period).get(key)).reversed()
                            .thenComparing(Holder::name, String.CASE_INSENSITIVE_ORDER))
                    .limit(Math.max(0, size))
                    .toList();
            List<LeaderboardEntry> entries = new ArrayList<>();
            for (int i = 0; i < ranked.size(); i++) {
                long value = ranked.get(i).values().get(period).get(key);
                int rank = i > 0 && entries.get(i - 1).value() == value ? entries.get(i - 1).rank() : i + 1;
                entries.add(new LeaderboardEntry(rank, ranked.get(i).uuid(), ranked.get(i).name(), value));
            }
            return new Leaderboard(key, period, entries);
        }, executor);
    }

    /** Whole numbers with the language's grouping, e.g. 12,345 or 12.345. */
    @Override
    public String format(String stat, long value, Locale locale) {
        return NumberFormat.getIntegerInstance(locale).format(value);
    }

    /** The player's all-time values, when the store holds them. */
    public Optional<PlayerStats> cached(UUID uuid) {
        Holder holder = players.get(uuid);
        return holder == null ? Optional.empty() : Optional.of(
                new PlayerStats(uuid, holder.name(), Map.copyOf(holder.values().get(StatPeriod.ALL_TIME))));
    }
}
