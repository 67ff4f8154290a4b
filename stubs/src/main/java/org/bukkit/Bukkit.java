// Stand-in for the Bukkit server API (stubs/): static access to the one running server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    /**
     * Bukkit refuses to set the server a second time; this stub replaces it.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return server.createInventory(holder, size, title);
    }

    public static Logger getLogger() {
        return server.getLogger();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }
}
