// Stand-in for the Bukkit server API (stubs/): a player drops an item, now lying in the world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.entity.Item;

public class PlayerDropItemEvent extends PlayerEvent {
    private final Item item;

    public PlayerDropItemEvent(Player player, Item item) {
        super(player);
        this.item = item;
    }

    public Item getItemDrop() {
        return item;
    }
}
