// Stand-in for the Bukkit server API (stubs/): something in a world with a position and a name.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;

public class Entity {
    private final String name;
    protected Location location;
    private EntityDamageEvent lastDamageCause;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until a damage event has been called for this entity.
     */
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        lastDamageCause = event;
    }
}
