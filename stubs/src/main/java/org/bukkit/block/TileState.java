// Stand-in for the Bukkit server API (stubs/): a snapshot of a tile-entity block (chest, barrel, hopper).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;

public class TileState extends BlockState implements InventoryHolder {
    private final PersistentDataContainer data;

    TileState(Block block) {
        super(block);
        data = block.data.copy();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /**
     * Writes this snapshot's persistent data back to the block.
     */
    public boolean update() {
        block.data = data.copy();
        return true;
    }

    @Override
    public Inventory getInventory() {
        return block.inventory;
    }
}
