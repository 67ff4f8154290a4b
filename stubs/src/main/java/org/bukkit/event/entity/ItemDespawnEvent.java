// Stand-in for the Bukkit server API (stubs/): an item on the ground despawns.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public class ItemDespawnEvent extends Event {
    private final Item item;

    public ItemDespawnEvent(Item item) {
        this.item = item;
    }

    public Item getEntity() {
        return item;
    }
}
