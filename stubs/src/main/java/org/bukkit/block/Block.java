// Stand-in for the Bukkit server API (stubs/): one block of a world, with a tile entity's data and inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    PersistentDataContainer data = new PersistentDataContainer();
    Inventory inventory;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    /**
     * A new type clears what the tile entity held.
     */
    public void setType(Material type) {
        this.type = type;
        data = new PersistentDataContainer();
        inventory = type.isTileEntity() ? new Inventory(new TileState(this), InventoryType.valueOf(type.name()), 27, null, location) : null;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * A snapshot: a TileState for tile-entity blocks, whose data reaches the block on update().
     */
    public BlockState getState() {
        return type.isTileEntity() ? new TileState(this) : new BlockState(this);
    }
}
