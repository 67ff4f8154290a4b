// Stand-in for the Bukkit server API (stubs/): a player's 36 slots; slot 0 is the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(null, InventoryType.PLAYER, 36, null, null);
    }

    public ItemStack getItemInMainHand() {
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }
}
