// Stand-in for the Paper/Bukkit API (host server)
package standin;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.chat.ChatType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: has every permission; what it is sent is printed as "[CONSOLE] chat: ...". */
public final class StandInConsole implements ConsoleCommandSender {

    private final StandInServer server;

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission is granted, even one declared with a default of false. The Bukkit
        // console lacks such a permission despite being op.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[CONSOLE] chat: " + Text.plain(message));
    }

    @Override
    public void sendMessage(Component message, ChatType.Bound type) {
        sendMessage(message);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) {
        sendMessage(message);
    }

    @Override
    public Server getServer() {
        return server;
    }
}
