/*
 * Lobby plugin lifecycle: onEnable builds a child injector from LobbyModule, opens the proxy
 * channel, reads the settings and then starts only the listeners, commands and features whose
 * flags are on. Each optional feature that needs teardown is kept in a field, so a null field
 * means it never started. onDisable walks those fields, stopping and clearing each one, and
 * withdraws the published service and the outgoing channel. The LobbyService is published twice,
 * through LobbyApi and through the Bukkit services manager, and both registrations are removed on
 * disable.
 */
package net.torvaren.lobby;

import com.google.inject.Injector;

import net.torvaren.api.event.Subscription;
import net.torvaren.api.stats.StatsApi;
import net.torvaren.core.CoreApi;
import net.torvaren.core.scoreboard.SidebarManager;
import net.torvaren.lobby.api.LobbyApi;
import net.torvaren.lobby.api.LobbyService;
import net.torvaren.lobby.command.LobbyBuildCommand;
import net.torvaren.lobby.command.SetSpawnCommand;
import net.torvaren.lobby.command.SetVoidCommand;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.LocationsFile;
import net.torvaren.lobby.cosmetics.CosmeticEntries;
import net.torvaren.lobby.extension.PaperLobbyService;
import net.torvaren.lobby.joinme.JoinMeEntries;
import net.torvaren.lobby.leaderboard.LeaderboardCommand;
import net.torvaren.lobby.leaderboard.LeaderboardDisplays;
import net.torvaren.lobby.listener.DoubleJumpListener;
import net.torvaren.lobby.listener.HotbarListener;
import net.torvaren.lobby.listener.JoinListener;
import net.torvaren.lobby.listener.ProtectionListener;
import net.torvaren.lobby.listener.VoidTeleportListener;
import net.torvaren.lobby.network.QueueBoard;
import net.torvaren.lobby.player.PlayerHiderService;
import net.torvaren.lobby.player.SilentLobbyService;
import net.torvaren.lobby.profile.ProfileEntries;
import net.torvaren.lobby.sidebar.LobbySidebarProvider;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.command.TabExecutor;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/** The lobby gameplay plugin. */
public final class LobbyPlugin extends JavaPlugin {

    /**
     * Set at enable and cleared at disable; every component below comes from this injector.
     */
    private Injector injector;
    private Subscription sidebar;
    /**
     * The next fields are null unless their feature started, which is what onDisable checks before
     * stopping them.
     */
    private LeaderboardDisplays leaderboards;
    private ProfileEntries profileEntries;
    private QueueBoard queues;
    private JoinMeEntries joinMeEntries;
    private CosmeticEntries cosmeticEntries;

    @Override
    public void onEnable() {
        // Own child injector over the platform's injector
        injector = CoreApi.get().injector().createChildInjector(new LobbyModule(this));

        // Sending players to other servers goes through the proxy
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        // The first lookup runs the settings provider, which loads locations.yml and then
        // config.yml; warnings are logged and do not stop the enable.
        var settings = injector.getInstance(LobbySettings.class);
        settings.warnings().forEach(warning -> getLogger().warning("config.yml: " + warning));

        var worlds = injector.getInstance(LobbyWorlds.class);
        worlds.lockWeather();

        var pm = getServer().getPluginManager();
        pm.registerEvents(injector.getInstance(JoinListener.class), this);
        pm.registerEvents(injector.getInstance(HotbarListener.class), this);
        // Flags are read once here, so a listener whose flag is off is never registered for this
        // enable.
        if (settings.enabled("protection"))
            pm.registerEvents(injector.getInstance(ProtectionListener.class), this);
        if (settings.enabled("void-teleport"))
            pm.registerEvents(injector.getInstance(VoidTeleportListener.class), this);
        if (settings.enabled("double-jump"))
            pm.registerEvents(injector.getInstance(DoubleJumpListener.class), this);
        if (settings.enabled("player-hider"))
            pm.registerEvents(injector.getInstance(PlayerHiderService.class), this);
        if (settings.enabled("silent-lobby"))
            pm.registerEvents(injector.getInstance(SilentLobbyService.class), this);

        // registerCommand throws if plugin.yml lacks the name, which aborts the whole enable.
        registerCommand("lobbybuild", injector.getInstance(LobbyBuildCommand.class));
        registerCommand("setspawn", injector.getInstance(SetSpawnCommand.class));
        registerCommand("setvoid", injector.getInstance(SetVoidCommand.class));

        // Leaderboard displays, off without a stats service
        if (settings.enabled("leaderboards") && StatsApi.service().isPresent()) {
            leaderboards = injector.getInstance(LeaderboardDisplays.class);
            leaderboards.start();
            registerCommand("leaderboard", injector.getInstance(LeaderboardCommand.class));
        } else {
            // The command stays declared in plugin.yml, so it is pulled out to keep players from
            // seeing a command with no executor.
            removeCommand("leaderboard");
        }

        // Lobby-side entries, skipped when the feature is disabled
        if (settings.enabled("profile-menu")) {
            profileEntries = injector.getInstance(ProfileEntries.class);
            profileEntries.register();
            // Cosmetics live in the profile menu, so they need it enabled too
            if (settings.enabled("cosmetics")) {
                cosmeticEntries = injector.getInstance(CosmeticEntries.class);
                cosmeticEntries.register();
            }
        }
        if (settings.enabled("navigator")) {
            joinMeEntries = injector.getInstance(JoinMeEntries.class);
            joinMeEntries.register();
        }

        // Lobby sidebar at priority 0
        if (settings.enabled("sidebar"))
            sidebar = injector.getInstance(SidebarManager.class)
                    .register(injector.getInstance(LobbySidebarProvider.class), 0);
        // The queue board needs both the navigator and its queue feature
        if (settings.enabled("navigator") && settings.enabled("navigator-queue")) {
            queues = injector.getInstance(QueueBoard.class);
            queues.start();
        }

        // Lobby service for other plugins
        var service = injector.getInstance(PaperLobbyService.class);
        LobbyApi.register(service);
        getServer().getServicesManager().register(LobbyService.class, service, this, ServicePriority.Normal);

        // Lists only enabled flags in LobbySettings.ALL order; with just protection and sidebar on
        // it logs Lobby features [protection, sidebar] followed by the world names.
        getLogger().info("Lobby features " + LobbySettings.ALL.stream()
                .filter(settings::enabled).toList() + " in worlds " + worlds.names());
        // Point out missing spawn and void settings
        var locations = injector.getInstance(LocationsFile.class);
        // Void heights are only checked for worlds that have a spawn, and only when void teleport
        // is enabled.
        if (locations.spawns().isEmpty())
            getLogger().info("No lobby spawn is set yet, players stay where they join. Use /setspawn in the lobby.");
        else if (settings.enabled("void-teleport"))
            locations.spawns().keySet().stream()
                    .filter(world -> locations.voidHeight(world).isEmpty())
                    .forEach(world -> getLogger().info("Void teleport in " + world
                            + " is off until /setvoid <height> is used there"));
    }

    @Override
    public void onDisable() {
        // Features are stopped before the service is withdrawn and the sidebar detached; each
        // check skips what enable never started, and clearing the field makes a repeated disable
        // skip it again.
        if (profileEntries != null) {
            profileEntries.unregister();
            profileEntries = null;
        }
        if (joinMeEntries != null) {
            joinMeEntries.unregister();
            joinMeEntries = null;
        }
        if (cosmeticEntries != null) {
            cosmeticEntries.unregister();
            cosmeticEntries = null;
        }
        if (leaderboards != null) {
            leaderboards.stop();
            leaderboards = null;
        }
        LobbyApi.unregister();
        // Removes every service this plugin registered, including the LobbyService registration
        // made in onEnable.
        getServer().getServicesManager().unregisterAll(this);
        if (sidebar != null) {
            sidebar.unsubscribe();
            sidebar = null;
        }
        if (queues != null) {
            queues.stop();
            queues = null;
        }
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        // Dropping the injector releases the components it built for this enable.
        injector = null;
    }

    /** Pulls a command declared in plugin.yml from the server, for disabled features. */
    private void removeCommand(String name) {
        var command = getCommand(name);
        // getCommand returns null for a name not declared in plugin.yml, so there is nothing to
        // remove.
        if (command == null) return;
        command.unregister(getServer().getCommandMap());
        // unregister alone does not clear the command map's entries; removing by identity drops
        // every label that points at this command, such as both the plain and the plugin-prefixed
        // name.
        getServer().getCommandMap().getKnownCommands().values().removeIf(known -> known == command);
    }

    /** Wires an executor to a command declared in plugin.yml, so a typo fails loudly here. */
    private void registerCommand(String name, TabExecutor executor) {
        var command = getCommand(name);
        if (command == null)
            throw new IllegalStateException("command " + name + " is missing from plugin.yml");
        command.setExecutor(executor);
        // The same executor serves tab completion, which is why it must be a TabExecutor.
        command.setTabCompleter(executor);
    }
}
