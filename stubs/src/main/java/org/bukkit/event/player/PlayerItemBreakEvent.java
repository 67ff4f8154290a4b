// Stand-in for the Bukkit server API (stubs/): a player's tool or armour breaks.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemBreakEvent extends PlayerEvent {
    private final ItemStack item;

    public PlayerItemBreakEvent(Player player, ItemStack item) {
        super(player);
        this.item = item;
    }

    public ItemStack getBrokenItem() {
        return item;
    }
}
