// Stand-in for the Bukkit server API (stubs/): a world's blocks and the items lying in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(new Location(this, x, y, z)));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item entity = new Item(location, item);
        entities.add(entity);
        return entity;
    }

    /**
     * The live list: the host removes what a player picks up.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
