/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.player;

import java.util.UUID;

/** A player as the network knows them: who they are and the server they are on. */
public record NetworkPlayer(UUID uuid, String name, String server) {
}
