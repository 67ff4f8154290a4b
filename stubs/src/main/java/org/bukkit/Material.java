// Stand-in for the Bukkit server API (stubs/): the item and block types that the plug-in, its config and its tests use.
package org.bukkit;

public enum Material {
    AIR, APPLE, ARROW, COMPASS, DIAMOND_SWORD, NAME_TAG, NETHER_STAR, PAPER,
    ANVIL(false), BARRIER(false), DIAMOND_BLOCK(false), GREEN_STAINED_GLASS_PANE(false), LIME_STAINED_GLASS_PANE(false),
    LIME_TERRACOTTA(false), PLAYER_HEAD(false), RED_TERRACOTTA(false), REDSTONE_LAMP(false), STONE(false), TRIPWIRE_HOOK(false),
    BARREL(true), CHEST(true), HOPPER(true);

    private final boolean block;
    private final boolean tileEntity;

    Material() {
        this.block = false;
        this.tileEntity = false;
    }

    /**
     * A block; tileEntity blocks keep persistent data and an inventory.
     */
    Material(boolean tileEntity) {
        this.block = true;
        this.tileEntity = tileEntity;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isTileEntity() {
        return tileEntity;
    }
}
