// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Registered service providers; load returns the one with the highest priority. */
public final class StandInServicesManager implements ServicesManager {

    private record Registration(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // This stub fires no ServiceRegisterEvent, and unregister fires no ServiceUnregisterEvent,
        // unlike Bukkit's services manager.
        registrations.add(new Registration(service, provider, plugin, priority));
    }

    @Override
    public void unregister(Object provider) {
        registrations.removeIf(r -> r.provider == provider);
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        registrations.removeIf(r -> r.plugin == plugin);
    }

    @Override
    public <T> T load(Class<T> service) {
        return registrations.stream().filter(r -> r.service == service)
                .max(Comparator.comparing(Registration::priority))
                .map(r -> service.cast(r.provider)).orElse(null);
    }

    @Override
    public boolean isProvidedFor(Class<?> service) {
        return registrations.stream().anyMatch(r -> r.service == service);
    }
}
