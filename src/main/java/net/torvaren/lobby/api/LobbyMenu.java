/*
 * Lists the lobby menus another plugin may open through LobbyService.open, each paired with a
 * fixed lowercase string id.
 */
package net.torvaren.lobby.api;

/** A lobby menu another plugin can open for a player. */
public enum LobbyMenu {

    /** The server navigator. */
    NAVIGATOR("navigator"),

    /** The player's own profile. */
    PROFILE("profile"),

    /** The lobby selector. */
    LOBBY_SELECTOR("lobbies"),

    /** The language picker. */
    LANGUAGES("languages"),

    /** The friends list. */
    FRIENDS("friends"),

    /** The party menu. */
    PARTY("party"),

    /** The nickname tool. */
    NICK_TOOL("nick");

    /**
     * The id does not always match the constant name: LOBBY_SELECTOR is "lobbies" and NICK_TOOL is
     * "nick".
     */
    private final String id;

    LobbyMenu(String id) {
        this.id = id;
    }

    /** Stable identifier. */
    public String id() {
        return id;
    }
}
