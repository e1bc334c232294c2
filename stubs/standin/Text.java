// Stand-in for the Paper/Bukkit API (host server)
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Plain text of components for the console. */
public final class Text {

    private Text() {
    }

    /** The plain text, or "" for null. */
    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
