/*
 * Turns one config line of the form "type: value" into an ItemAction and rejects any line it
 * cannot carry out with an IllegalArgumentException whose message names the problem. Type holds
 * the accepted spellings of each action type, and its first spelling is the name used in error
 * messages. parse splits the line at the first colon, resolves the type, then normalises the value
 * by type. A command loses its leading slash, a menu alias becomes its menu name, a server, group
 * or lobby name must be a single token, and a sound is checked through SoundSpec but stored as
 * written.
 */
package net.torvaren.lobby.action;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * One action of a custom item, written as {@code type: value}. A sound
 * separates its volume and pitch by whitespace; server, group and lobby
 * names take none.
 */
public record ItemAction(Type type, String argument) {

    public enum Type {
        /**
         * The first id of each constant is the one id() returns, as in "command" and "cmd"
         * reporting as "player".
         */
        PLAYER("player", "command", "cmd"),
        CONSOLE("console"),
        MESSAGE("message", "msg"),
        ACTIONBAR("actionbar"),
        MENU("menu"),
        SERVER("server", "connect"),
        GROUP("group", "play"),
        /** The lobby of a world, by name. */
        LOBBY("lobby"),
        SOUND("sound");

        private final List<String> ids;

        Type(String... ids) {
            this.ids = List.of(ids);
        }

        public String id() {
            return ids.getFirst();
        }

        public static Optional<Type> byId(String id) {
            // Lookup strips and lowercases first, so " CMD " matches PLAYER; each id appears under
            // only one constant, so at most one type can match.
            String normalized = id.strip().toLowerCase(Locale.ROOT);
            return Arrays.stream(values())
                .filter(type -> type.ids.contains(normalized))
                .findFirst();
        }
    }

    /** The menus a menu action can open; aliases map onto these names. */
    public static final String MENU_NAVIGATOR = "navigator";
    public static final String MENU_PROFILE = "profile";
    public static final String MENU_LOBBIES = "lobbies";
    public static final String MENU_LANGUAGES = "languages";
    public static final String MENU_FRIENDS = "friends";
    public static final String MENU_PARTY = "party";
    public static final String MENU_NICK = "nick";

    private static final Map<String, String> MENU_ALIASES;

    static {
        // Keys are all lowercase because menu() lowercases the value before the lookup; Map.copyOf
        // makes the table unmodifiable and does not keep this insertion order.
        Map<String, String> aliases = new LinkedHashMap<>();
        aliases.put("navigator", MENU_NAVIGATOR);
        aliases.put("compass", MENU_NAVIGATOR);
        aliases.put("profile", MENU_PROFILE);
        aliases.put("lobbies", MENU_LOBBIES);
        aliases.put("lobby-selector", MENU_LOBBIES);
        aliases.put("selector", MENU_LOBBIES);
        aliases.put("languages", MENU_LANGUAGES);
        aliases.put("language", MENU_LANGUAGES);
        aliases.put("friends", MENU_FRIENDS);
        aliases.put("friend", MENU_FRIENDS);
        aliases.put("party", MENU_PARTY);
        aliases.put("nick", MENU_NICK);
        aliases.put("nick-tool", MENU_NICK);
        MENU_ALIASES = Map.copyOf(aliases);
    }

    /**
     * Only nulls are rejected here; an action built directly bypasses the checks parse applies to
     * each type.
     */
    public ItemAction {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(argument, "argument");
    }

    /**
     * Parses one action line. Everything that cannot be carried out is
     * rejected here rather than on the click.
     */
    public static ItemAction parse(String raw) {
        if (raw == null || raw.isBlank()) {
            throw new IllegalArgumentException("an action must not be empty");
        }
        // Only the first colon splits, so "sound: minecraft:block.note_block.pling" keeps its
        // namespaced key whole as the value; -1 (no colon) and 0 (empty type name) both fail the
        // check below.
        int colon = raw.indexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException("'" + raw.strip()
                + "' needs the form 'type: value'");
        }
        String name = raw.substring(0, colon).strip();
        String argument = raw.substring(colon + 1).strip();
        Type type = Type.byId(name).orElseThrow(() -> new IllegalArgumentException(
            "unknown action type '" + name + "'"));
        // The value is stripped first, so "message:   " counts as empty and is rejected here.
        if (argument.isEmpty()) {
            throw new IllegalArgumentException("action '" + type.id() + "' needs a value");
        }
        return switch (type) {
            case PLAYER, CONSOLE -> new ItemAction(type, command(argument));
            case MESSAGE, ACTIONBAR -> new ItemAction(type, argument);
            case MENU -> new ItemAction(type, menu(argument));
            case SERVER, GROUP, LOBBY -> new ItemAction(type, single(type, argument));
            case SOUND -> {
                // The result is discarded; the call only throws on a bad key, volume or pitch, and
                // ActionRunner parses the stored text again when it plays the sound.
                SoundSpec.parse(argument);
                yield new ItemAction(type, argument);
            }
        };
    }

    /** A command action is stored without a leading slash. */
    private static String command(String argument) {
        // The value is already stripped, and removing the slash can expose more whitespace, so "/
        // spawn" becomes "spawn" while a lone "/" becomes empty and is rejected below.
        String command = argument.startsWith("/") ? argument.substring(1).strip() : argument;
        if (command.isEmpty()) {
            throw new IllegalArgumentException("a command action needs a command");
        }
        return command;
    }

    private static String menu(String argument) {
        // Matching ignores case, so "Compass" resolves to "navigator" and "Lobby-Selector" to
        // "lobbies".
        String menu = MENU_ALIASES.get(argument.toLowerCase(Locale.ROOT));
        if (menu == null) {
            throw new IllegalArgumentException("unknown menu '" + argument
                + "', use navigator, lobbies, profile, languages, friends, party or nick");
        }
        return menu;
    }

    private static String single(Type type, String argument) {
        // Any whitespace inside the name fails, so "server: hub 2" is rejected at load time
        // instead of failing when the item is clicked.
        if (argument.chars().anyMatch(Character::isWhitespace)) {
            throw new IllegalArgumentException("action '" + type.id()
                + "' takes a single name, got '" + argument + "'");
        }
        return argument;
    }
}
