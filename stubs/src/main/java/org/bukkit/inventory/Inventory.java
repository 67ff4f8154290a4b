// Stand-in for the Bukkit server API (stubs/): slots holding live item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] contents;
    private final String title;
    private final Location location;

    /**
     * A null title takes the type's default; location is the block's, or null for none.
     */
    public Inventory(InventoryHolder holder, InventoryType type, int size, String title, Location location) {
        this.holder = holder;
        this.type = type;
        this.contents = new ItemStack[size];
        this.title = title != null ? title : type.getDefaultTitle();
        this.location = location;
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The live stack, or null for an empty slot.
     */
    public ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getType() == Material.AIR ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each stack goes into the first empty slot; those that find none come back.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (firstEmpty() == -1) {
                left.put(i, items[i]);
            } else {
                contents[firstEmpty()] = items[i];
            }
        }
        return left;
    }

    public InventoryType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public InventoryHolder getHolder() {
        return holder;
    }
}
