// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.plugin;

/** Services plug-ins offer each other. */
public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregister(Object provider);

    void unregisterAll(Plugin plugin);

    /** The provider with the highest priority, or null. */
    <T> T load(Class<T> service);

    boolean isProvidedFor(Class<?> service);
}
