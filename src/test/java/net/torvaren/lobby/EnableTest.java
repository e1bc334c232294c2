/*
 * Starts the plugin and checks what enable leaves behind: the files in the plugin folder, the
 * registered commands, the logged feature list, the published LobbyService and the join hotbar.
 * Stopping the server must then withdraw the service from both LobbyApi and the Bukkit services
 * manager. The second test turns Core's stats module off before start and expects no leaderboard
 * command.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.torvaren.lobby.api.LobbyApi;
import net.torvaren.lobby.api.LobbyService;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Enable writes the files (locations.yml waits for the first save), registers the commands and publishes the service; disable withdraws it. */
class EnableTest extends ServerTestBase {

    @Test
    void enableAndDisable() throws Exception {
        start();
        var folder = dir.resolve("plugins/TorvarenLobby");
        assertTrue(Files.readString(folder.resolve("config.yml")).contains("# "), "config.yml carries comments");
        // locations.yml is only written by the first save, so a fresh start without any set spawn
        // leaves it absent.
        assertFalse(Files.exists(folder.resolve("locations.yml")), "written by the first save");
        assertTrue(Files.exists(folder.resolve("leaderboards.yml")));
        var commands = server.getCommandMap().getKnownCommands();
        for (String name : new String[] {"lobbybuild", "build", "setspawn", "setvoid", "leaderboard"})
            assertTrue(commands.containsKey(name), name);
        // Enable logs one line that lists the lobby features switched on.
        assertTrue(server.output().stream().anyMatch(line -> line.contains("Lobby features [navigator")));
        LobbyService service = LobbyApi.get();
        // LobbyApi.get and the Bukkit services manager hand out the same service instance.
        assertEquals(service, Bukkit.getServicesManager().load(LobbyService.class));
        var alex = join("Alex");
        assertEquals("COMPASS", alex.getInventory().getItem(0).getType().name());

        server.stop();
        // After stop, LobbyApi holds no service and the services manager returns null for
        // LobbyService.
        assertTrue(LobbyApi.service().isEmpty());
        assertEquals(null, server.getServicesManager().load(LobbyService.class));
    }

    @Test
    void leaderboardCommandIsRemovedWithoutStats() throws Exception {
        // modules.stats: false in Core's config is seeded before start, so enable sees it.
        seed("plugins/TorvarenCore/config.yml", "modules:\n  stats: false\n");
        start();
        assertFalse(server.getCommandMap().getKnownCommands().containsKey("leaderboard"));
        assertTrue(run("/leaderboard list").stream().anyMatch(line -> line.contains("Unknown command")));
    }
}
