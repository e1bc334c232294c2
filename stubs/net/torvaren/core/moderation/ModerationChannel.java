/*
 * Stand-in for TorvarenCore (small working replacement): the moderation plug-in channel to the proxy.
 */
package net.torvaren.core.moderation;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Sends player updates the proxy's moderation tools need, as plug-in messages through the player. */
@Singleton
public final class ModerationChannel {
    public static final String CHANNEL = "torvaren:moderation";

    private final JavaPlugin plugin;

    @Inject
    public ModerationChannel(JavaPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL);
    }

    /** Tells the proxy the player's language: the UTF strings "Locale", the player's UUID and the tag. */
    public void sendLocale(Player player, Locale locale) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("Locale");
            out.writeUTF(player.getUniqueId().toString());
            out.writeUTF(locale.toLanguageTag());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.sendPluginMessage(plugin, CHANNEL, bytes.toByteArray());
    }
}
