// Stand-in for the Paper/Bukkit API (host server)
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** The loaded plug-ins and the event handlers, dispatched as Paper does. */
public final class StandInPluginManager implements PluginManager {

    private record Handler(Listener listener, Plugin plugin, Method method, Class<?> eventType,
                           EventPriority priority, boolean ignoreCancelled) {
    }

    private final StandInServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void add(Plugin plugin) {
        plugins.add(plugin);
    }

    List<Plugin> loaded() {
        return List.copyOf(plugins);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Finds the @EventHandler methods (public ones and the class's own) with one event parameter. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // This throws IllegalStateException where Bukkit throws its IllegalPluginAccessException
        // with the same message.
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                server.log("ERROR", plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + method + "\" in " + listener.getClass(), null);
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, plugin, method, parameters[0], annotation.priority(),
                    annotation.ignoreCancelled()));
        }
    }

    /**
     * Runs the handlers for the event's type, LOWEST to MONITOR (registration order within a
     * priority), skipping ignoreCancelled handlers once the event is cancelled.
     */
    @Override
    public void callEvent(Event event) {
        if (!event.isAsynchronous()) server.checkMainThread(event.getEventName());
        else if (server.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        List<Handler> matching = new ArrayList<>();
        // Handlers match by instanceof, so one declared for a parent type such as PlayerEvent
        // receives every subtype; Bukkit refuses to register a handler for an event type that has
        // no handler list of its own.
        for (Handler handler : handlers) if (handler.eventType.isInstance(event)) matching.add(handler);
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (!handler.plugin.isEnabled() || !handlers.contains(handler)) continue;
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.log("ERROR", "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(),
                        e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void unregisterEvents(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    @Override
    public void unregisterEvents(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }
}
