// Stand-in for the Bukkit server API (stubs/): registered listeners, the events called on them, and permission defaults.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public List<Listener> getListeners() {
        return listeners;
    }

    /**
     * Every @EventHandler method whose parameter takes the event, in the order the listeners were
     * registered; a handler that throws is logged, as the server does, and the rest still run.
     */
    public void callEvent(Event event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + method, e.getCause());
                    }
                }
            }
        }
        // The server records the damage only after the listeners have seen it.
        if (event instanceof EntityDamageEvent) {
            ((EntityDamageEvent) event).getEntity().setLastDamageCause((EntityDamageEvent) event);
        }
    }

    public void addPermission(String name, Object defaultValue) {
        permissionDefaults.put(name, defaultValue);
    }

    /**
     * true, false, op or not op, as plugin.yml gives it; null for an undeclared permission.
     */
    public Object getPermissionDefault(String name) {
        return permissionDefaults.get(name);
    }
}
