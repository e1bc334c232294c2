/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.nick;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** Nicks of the network's players, found in the Bukkit services manager. */
public interface NickService {

    /** The nick the player is shown under on this server. */
    Optional<String> shownNick(UUID player);

    /** The nick the player has set, whether or not this server shows it. */
    Optional<String> storedNick(UUID player);

    boolean autoNick(UUID player);

    boolean nicksShownHere();

    CompletableFuture<NickResult> nickRandom(UUID player);

    CompletableFuture<NickResult> unnick(UUID player);

    CompletableFuture<Void> setAutoNick(UUID player, boolean enabled);
}
