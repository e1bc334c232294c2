/*
 * Stand-in for TorvarenCore (small working replacement): the join-me requests, seeded from
 * plugins/TorvarenCore/joinme.yml.
 *
 * joinme.yml:
 *   requests:
 *     - {id: <id>, creator: <name>, uuid: <creator uuid, optional; default the offline-mode uuid>,
 *        nick: <name the creator plays under, optional>, server: <server>, game: <game>,
 *        players: <count>, state: <text>, created: <time>}
 * A time is epoch milliseconds or a span before start-up ("45s", "30m", "2h", "3d").
 * Core config: joinme.navigator-entry (default true).
 * While the module is on, /joinme join <id> prints the move the proxy would make.
 */
package net.torvaren.core.joinme;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.kyori.adventure.text.Component;
import net.torvaren.api.joinme.JoinMe;
import net.torvaren.api.joinme.JoinMeApi;
import net.torvaren.core.ModuleState;
import net.torvaren.core.ModulesModule;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.spongepowered.configurate.ConfigurationNode;

/** The join requests this server knows; published through JoinMeApi while the module is on. */
@Singleton
public final class PaperJoinMe {

    public record Settings(boolean navigatorEntry) {
    }

    private final JavaPlugin plugin;
    private final JoinMeView view;
    private final Settings settings;
    private final ExecutorService executor;
    private final List<JoinMe> requests = new ArrayList<>();

    @Inject
    public PaperJoinMe(JavaPlugin plugin, CoreConfig config, ModuleState modules, ExecutorService executor,
                       JoinMeView view) {
        this.plugin = plugin;
        this.view = view;
        this.settings = new Settings(config.node("joinme", "navigator-entry").getBoolean(true));
        this.executor = executor;
        long now = System.currentTimeMillis();
        ConfigurationNode root = ModulesModule.seed(plugin, "joinme.yml", "/net/torvaren/core/joinme/joinme.yml");
        for (ConfigurationNode entry : root.node("requests").childrenList()) {
            String creator = entry.node("creator").getString("");
            String id = entry.node("id").getString("");
            if (id.isBlank() || creator.isBlank()) {
                plugin.getLogger().warning("joinme.yml: a request without id or creator is skipped");
                continue;
            }
            requests.add(new JoinMe(id, ModulesModule.playerId(creator, entry), creator,
                    entry.node("nick").getString(), entry.node("server").getString("?"),
                    entry.node("game").getString("?"), entry.node("players").getInt(1),
                    entry.node("state").getString("waiting"), ModulesModule.time(entry.node("created"), now, now)));
        }
        requests.sort(Comparator.comparingLong(JoinMe::created).reversed());
        JoinMeApi.provide(modules.enabled("joinme") ? this : null);
        if (modules.enabled("joinme")) {
            plugin.getServer().getCommandMap().register("torvarencore", new JoinCommand());
        }
    }

    public Settings settings() {
        return settings;
    }

    /** Every request, newest first. */
    public List<JoinMe> known() {
        return List.copyOf(requests);
    }

    /** The requests a player may join: all but their own. */
    public CompletableFuture<List<JoinMe>> visibleTo(UUID viewer) {
        return CompletableFuture.supplyAsync(() ->
                requests.stream().filter(joinMe -> !joinMe.creator().equals(viewer)).toList(), executor);
    }

    /** /joinme join &lt;id&gt;: the player would be sent to the request's server. */
    private final class JoinCommand extends Command {

        JoinCommand() {
            super("joinme");
        }

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (!(sender instanceof Player player) || args.length != 2 || !args[0].equalsIgnoreCase("join")) {
                sender.sendMessage(Component.text("/joinme join <id>"));
                return true;
            }
            Optional<JoinMe> found = requests.stream().filter(joinMe -> joinMe.id().equals(args[1])).findFirst();
            if (found.isEmpty() || found.get().creator().equals(player.getUniqueId())) {
                player.sendMessage(view.render(player, "joinme.gone"));
                return true;
            }
            plugin.getLogger().info("proxy: " + player.getName() + " -> " + found.get().server());
            return true;
        }
    }
}
