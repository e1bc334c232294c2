// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.event;

/** An event whose action can be stopped. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
