// Stand-in for the plug-in manager's events: listeners are called in priority order, LOWEST first,
// and in the order they were registered within a priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Keeps registrations sorted by priority and hands each event to every registration whose event
 * class it is an instance of; unlike Bukkit, a handler's exception reaches callEvent's caller and
 * ignoreCancelled is never read.
 */
public class PluginManager {
    private final List<Registration> registrations = new ArrayList<>();

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registrations.add(new Registration(event, listener, priority, executor));
        registrations.sort(Comparator.comparing(registration -> registration.priority));
    }

    // Registers each method marked @EventHandler, for the event its one parameter takes.
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                method.setAccessible(true);
                registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, handler.priority(), (target, event) -> {
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }, plugin);
            }
        }
    }

    public void callEvent(Event event) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.event.isInstance(event)) {
                registration.executor.execute(registration.listener, event);
            }
        }
    }

    private static class Registration {
        private final Class<? extends Event> event;
        private final Listener listener;
        private final EventPriority priority;
        private final EventExecutor executor;

        private Registration(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor) {
            this.event = event;
            this.listener = listener;
            this.priority = priority;
            this.executor = executor;
        }
    }
}
