/*
 * Guice bindings for the lobby's child injector, which the plugin installs over the platform's
 * injector. It hands in the plugin instance and declares every lobby component explicitly, so
 * those components belong to this module's injector rather than being created just in time
 * elsewhere. Three provider methods load the YAML files from the plugin's data folder as
 * singletons, so each file is read once per injector. Settings depend on the locations file, so
 * locations.yml is always loaded before config.yml.
 */
package net.torvaren.lobby;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.lobby.action.ActionRunner;
import net.torvaren.lobby.command.LobbyBuildCommand;
import net.torvaren.lobby.command.SetSpawnCommand;
import net.torvaren.lobby.command.SetVoidCommand;
import net.torvaren.lobby.config.LobbySettings;
import net.torvaren.lobby.config.LocationsFile;
import net.torvaren.lobby.extension.LobbyExtensions;
import net.torvaren.lobby.extension.PaperLobbyService;
import net.torvaren.lobby.item.LobbyItems;
import net.torvaren.lobby.joinme.JoinMeEntries;
import net.torvaren.lobby.leaderboard.LeaderboardCommand;
import net.torvaren.lobby.leaderboard.LeaderboardDisplays;
import net.torvaren.lobby.leaderboard.LeaderboardsFile;
import net.torvaren.lobby.listener.DoubleJumpListener;
import net.torvaren.lobby.listener.HotbarListener;
import net.torvaren.lobby.listener.JoinListener;
import net.torvaren.lobby.listener.ProtectionListener;
import net.torvaren.lobby.listener.VoidTeleportListener;
import net.torvaren.lobby.menu.LanguageMenu;
import net.torvaren.lobby.menu.LobbyMenus;
import net.torvaren.lobby.menu.LobbySelectorMenu;
import net.torvaren.lobby.menu.MenuKit;
import net.torvaren.lobby.menu.NickToolMenu;
import net.torvaren.lobby.menu.SocialMenus;
import net.torvaren.lobby.network.LobbyDirectory;
import net.torvaren.lobby.network.LobbyTravel;
import net.torvaren.lobby.player.BuildModeService;
import net.torvaren.lobby.player.LobbyPlayerSetup;
import net.torvaren.lobby.player.LobbyVisibility;
import net.torvaren.lobby.player.PlayerHiderService;
import net.torvaren.lobby.player.SilentLobbyService;
import net.torvaren.lobby.profile.ProfileEntries;
import net.torvaren.lobby.server.ServerConnector;
import net.torvaren.lobby.sidebar.LobbySidebarProvider;
import net.torvaren.lobby.util.ConfigText;
import net.torvaren.lobby.util.CurrencyDisplay;
import net.torvaren.lobby.world.LobbyWorlds;

import org.bukkit.World;

/**
 * Bindings for the lobby plugin.
 */
public final class LobbyModule extends AbstractModule {

    /**
     * Used by the provider methods for the data folder and, through the server, for the world
     * list.
     */
    private final LobbyPlugin plugin;

    /**
     * Built by the plugin itself in onEnable, before any injector exists.
     */
    public LobbyModule(LobbyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void configure() {
        // Binding the existing instance lets components inject the running plugin instead of Guice
        // trying to construct a new one.
        bind(LobbyPlugin.class).toInstance(plugin);

        // Lobby configuration and worlds
        bind(LobbyWorlds.class);
        // Untargeted bindings: each class is built by its own injectable constructor, and scope
        // follows whatever the class itself declares.
        bind(LobbyDirectory.class);
        bind(LobbyTravel.class);
        bind(ConfigText.class);
        bind(CurrencyDisplay.class);

        // Lobby player tools, menus and the server connection
        bind(LobbyItems.class);
        bind(BuildModeService.class);
        bind(PlayerHiderService.class);
        bind(LobbyVisibility.class);
        bind(SilentLobbyService.class);
        bind(LobbyPlayerSetup.class);
        bind(ServerConnector.class);
        bind(MenuKit.class);
        bind(LanguageMenu.class);
        bind(LobbySelectorMenu.class);
        bind(LobbyMenus.class);
        bind(SocialMenus.class);
        bind(NickToolMenu.class);
        bind(ActionRunner.class);
        bind(LobbySidebarProvider.class);

        // Listeners and commands
        bind(JoinListener.class);
        bind(HotbarListener.class);
        bind(ProtectionListener.class);
        bind(VoidTeleportListener.class);
        bind(DoubleJumpListener.class);
        bind(LobbyBuildCommand.class);
        bind(SetSpawnCommand.class);
        bind(SetVoidCommand.class);

        // Extension point served to other plugins on the lobby server
        bind(LobbyExtensions.class);
        // Listed next to the extensions so the service the plugin publishes is created by this
        // injector.
        bind(PaperLobbyService.class);

        // Leaderboard displays (/leaderboard)
        bind(LeaderboardDisplays.class);
        bind(LeaderboardCommand.class);

        // Lobby-side entries: the profile menu and the navigator (join-me)
        bind(ProfileEntries.class);
        bind(JoinMeEntries.class);
    }

    /** Loads config.yml; the default world is the first spawn world in locations.yml, else the server's first world. */
    @Provides
    @Singleton
    LobbySettings lobbySettings(LocationsFile locations) {
        // orElseGet calls mainWorld only when locations.yml names no spawn world; with no spawns
        // and server worlds lobby then nether, the fallback is lobby.
        var fallback = locations.firstSpawnWorld().orElseGet(this::mainWorld);
        // The fallback is passed in rather than looked up later, so config.yml is read against the
        // spawn data already loaded.
        return LobbySettings.load(plugin.getDataFolder().toPath().resolve("config.yml"), fallback);
    }

    /** The lobby locations, loaded from locations.yml in the plugin data folder. */
    @Provides
    @Singleton
    LocationsFile locationsFile() {
        return LocationsFile.load(plugin.getDataFolder().toPath().resolve("locations.yml"));
    }

    /** The leaderboard displays, loaded from leaderboards.yml in the plugin data folder. */
    @Provides
    @Singleton
    LeaderboardsFile leaderboardsFile() {
        return LeaderboardsFile.load(plugin.getDataFolder().toPath().resolve("leaderboards.yml"));
    }

    /**
     * Returns the name of the first world the server lists, or the literal world when the list is
     * empty, so the settings always get a non-null default.
     */
    private String mainWorld() {
        List<World> worlds = plugin.getServer().getWorlds();
        return worlds.isEmpty() ? "world" : worlds.getFirst().getName();
    }
}
