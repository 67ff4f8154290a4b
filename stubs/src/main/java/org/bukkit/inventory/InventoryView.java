// Stand-in for the Bukkit server API (stubs/): what a player has open: a top inventory above the player's own.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.getTitle();
    }

    private Inventory inventoryOf(int rawSlot) {
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    /**
     * Raw slots past the top inventory run over the player's inventory, main slots 9-35 first,
     * then the hotbar 0-8.
     */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : (rawSlot - top.getSize() + 9) % 36;
    }

    /**
     * An empty slot gives an AIR stack.
     */
    public ItemStack getItem(int rawSlot) {
        ItemStack item = inventoryOf(rawSlot).getItem(convertSlot(rawSlot));
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItem(int rawSlot, ItemStack item) {
        inventoryOf(rawSlot).setItem(convertSlot(rawSlot), item);
    }

    public void close() {
        player.closeInventory();
    }
}
