package net.torvaren.lobby.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.torvaren.lobby.LobbyPlugin;

import org.bukkit.entity.Player;

/**
 * Sends a player to a network server by name through the proxy's BungeeCord plugin channel, which
 * LobbyPlugin registers on enable.
 */
@Singleton
public final class ServerConnector {

    private final LobbyPlugin plugin;

    @Inject
    public ServerConnector(LobbyPlugin plugin) {
        this.plugin = plugin;
    }

    /** Asks the proxy to move the player to {@code server}, with the Connect message. */
    public void connect(Player player, String server) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
    }
}
