// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/** The plugins by name, and the @EventHandler methods their listeners registered. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {}

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Handlers run from LOWEST to MONITOR, in the order they were registered within a priority. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Sees only methods the class declares, not inherited public ones as Bukkit does, and
        // accepts a disabled plugin, where Bukkit throws.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, spec));
        }
        handlers.sort(Comparator.comparing(handler -> handler.spec().priority()));
    }

    /** A plugin's own event: printed with its getters, then handled. */
    public void callEvent(Event event) {
        // Printing the event and its getters first is this class's own; Paper's callEvent does not
        // print.
        StringBuilder line = new StringBuilder("[event] " + event.getClass().getSimpleName());
        Method[] getters = event.getClass().getDeclaredMethods();
        Arrays.sort(getters, Comparator.comparing(Method::getName));
        for (Method getter : getters) {
            if (getter.getParameterCount() > 0 || getter.getReturnType() == HandlerList.class
                    || !java.lang.reflect.Modifier.isPublic(getter.getModifiers())
                    || java.lang.reflect.Modifier.isStatic(getter.getModifiers())) continue;
            try {
                line.append(' ').append(getter.getName()).append('=').append(getter.invoke(event));
            } catch (ReflectiveOperationException e) {
                line.append(' ').append(getter.getName()).append("=?");
            }
        }
        server.print(line.toString());
        fire(event);
    }

    /** Gives the event to every handler whose parameter accepts it; cancelled events skip ignoreCancelled ones. */
    public void fire(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            // Matching by parameter type lets a handler for a parent class receive every subclass;
            // Bukkit instead routes through the HandlerList the event returns.
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[" + handler.plugin().getName() + "] SEVERE: Could not pass "
                        + event.getClass().getSimpleName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
