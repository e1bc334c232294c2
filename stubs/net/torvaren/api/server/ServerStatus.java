// Stand-in for TorvarenCore (small working replacement)
package net.torvaren.api.server;

/** What a server reports: up or not, its player counts, whether it takes players, its game state. */
public record ServerStatus(boolean online, int players, int maxPlayers, boolean joinable, String state) {
}
