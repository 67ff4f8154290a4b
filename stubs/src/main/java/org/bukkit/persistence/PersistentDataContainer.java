// Stand-in for the Bukkit server API (stubs/): typed values under namespaced keys, kept by items and tile entities.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Serializable {
    private final HashMap<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    /**
     * Null when the key is missing or holds another type.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
