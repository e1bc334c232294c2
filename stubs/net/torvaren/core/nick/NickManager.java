/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.nick;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;

import net.torvaren.api.nick.NickResult;
import net.torvaren.api.nick.NickService;
import net.torvaren.core.ModuleState;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.serialize.SerializationException;

/**
 * Nicks kept in memory per player. Core config: nick.shown-here (nicks show on this server),
 * nick.auto-nick-here (auto-nick applies on this server), nick.names (the random names).
 * Registered as the NickService while the nick module is on; then a player with auto-nick on and
 * no nick gets a random one on joining a server that uses auto-nick.
 */
@Singleton
public final class NickManager implements NickService, Listener {

    /** Holding any of these makes someone a nick user. */
    public static final List<String> NICK_PERMISSIONS =
            List.of("torvaren.nick.use", "torvaren.nick.auto", "torvaren.nick.custom");

    private static final List<String> DEFAULT_NAMES = List.of("Pixelfox", "Stormbyte", "Quietwolf",
            "Emberleaf", "Frostnova", "Mossbeard", "Tinkerjay", "Cloudhop", "Ravenpine", "Sparkmoth");

    private final JavaPlugin plugin;
    private final CoreConfig config;
    private final ExecutorService executor;
    private final Map<UUID, String> nicks = new ConcurrentHashMap<>();
    private final Set<UUID> auto = ConcurrentHashMap.newKeySet();

    @Inject
    public NickManager(JavaPlugin plugin, CoreConfig config, ModuleState modules, ExecutorService executor) {
        this.plugin = plugin;
        this.config = config;
        this.executor = executor;
        if (modules.enabled("nick")) {
            plugin.getServer().getServicesManager().register(NickService.class, this, plugin, ServicePriority.Normal);
            plugin.getServer().getPluginManager().registerEvents(this, plugin);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID player = event.getPlayer().getUniqueId();
        if (autoNick(player) && autoNickUsedHere() && !nicks.containsKey(player)) {
            nickRandom(player);
        }
    }

    @Override
    public Optional<String> shownNick(UUID player) {
        return nicksShownHere() ? storedNick(player) : Optional.empty();
    }

    @Override
    public Optional<String> storedNick(UUID player) {
        return Optional.ofNullable(nicks.get(player));
    }

    @Override
    public boolean autoNick(UUID player) {
        return auto.contains(player);
    }

    @Override
    public boolean nicksShownHere() {
        return config.node("nick", "shown-here").getBoolean(true);
    }

    public boolean autoNickUsedHere() {
        return config.node("nick", "auto-nick-here").getBoolean(true);
    }

    /** A name from the list that no one wears as a nick and no player here is called. */
    @Override
    public CompletableFuture<NickResult> nickRandom(UUID player) {
        List<String> names = names();
        Set<String> here = new HashSet<>();
        plugin.getServer().getOnlinePlayers().forEach(p -> here.add(p.getName().toLowerCase(Locale.ROOT)));
        return CompletableFuture.supplyAsync(() -> {
            synchronized (nicks) {
                List<String> free = new ArrayList<>();
                for (String name : names) {
                    boolean worn = nicks.entrySet().stream()
                            .anyMatch(e -> !e.getKey().equals(player) && e.getValue().equalsIgnoreCase(name));
                    boolean own = name.equalsIgnoreCase(nicks.get(player));
                    if (!worn && !own && !here.contains(name.toLowerCase(Locale.ROOT))) {
                        free.add(name);
                    }
                }
                if (free.isEmpty()) {
                    return NickResult.of(NickResult.Status.NO_FREE_NAME);
                }
                String name = free.get(ThreadLocalRandom.current().nextInt(free.size()));
                nicks.put(player, name);
                return new NickResult(nicksShownHere() ? NickResult.Status.APPLIED : NickResult.Status.STORED, name);
            }
        }, executor);
    }

    @Override
    public CompletableFuture<NickResult> unnick(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            String old = nicks.remove(player);
            return old == null ? NickResult.of(NickResult.Status.NOT_NICKED)
                    : new NickResult(NickResult.Status.REMOVED, old);
        }, executor);
    }

    @Override
    public CompletableFuture<Void> setAutoNick(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> {
            if (enabled) {
                auto.add(player);
            } else {
                auto.remove(player);
            }
        }, executor);
    }

    private List<String> names() {
        try {
            List<String> names = config.node("nick", "names").getList(String.class);
            return names == null || names.isEmpty() ? DEFAULT_NAMES : names;
        } catch (SerializationException e) {
            return DEFAULT_NAMES;
        }
    }
}
