// Stand-in for the Bukkit server API (stubs/): a stack of items with its meta; serialisable with its persistent data.
package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Serializable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /**
     * A stack of none is AIR.
     */
    public Material getType() {
        return amount > 0 ? type : Material.AIR;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * A copy, which reaches the stack only through setItemMeta; null for AIR.
     */
    public ItemMeta getItemMeta() {
        if (getType() == Material.AIR) {
            return null;
        }
        if (meta == null) {
            return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        }
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }
}
