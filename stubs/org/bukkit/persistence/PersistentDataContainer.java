// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

/** Keyed values stored on an item or entity. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** The value, or null when missing or stored as another primitive type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    void remove(NamespacedKey key);

    Set<NamespacedKey> getKeys();

    boolean isEmpty();

    PersistentDataAdapterContext getAdapterContext();
}
