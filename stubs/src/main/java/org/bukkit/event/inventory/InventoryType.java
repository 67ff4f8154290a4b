// Stand-in for the Bukkit server API (stubs/): kinds of inventory and their default titles.
package org.bukkit.event.inventory;

public enum InventoryType {
    ANVIL("Repairing"), BARREL("Barrel"), CHEST("Chest"), HOPPER("Item Hopper"), PLAYER("Crafting");

    private final String title;

    InventoryType(String title) {
        this.title = title;
    }

    public String getDefaultTitle() {
        return title;
    }
}
