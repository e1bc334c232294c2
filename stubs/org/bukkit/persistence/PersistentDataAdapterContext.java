// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.persistence;

/** Passed to data types when they convert (creates nested containers). */
public interface PersistentDataAdapterContext {

    PersistentDataContainer newPersistentDataContainer();
}
