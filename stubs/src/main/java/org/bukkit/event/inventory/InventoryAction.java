// Stand-in for the Bukkit server API (stubs/): what a left click does with the cursor and the slot.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR
}
