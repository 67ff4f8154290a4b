// Stand-in for the Bukkit server API (stubs/): the server's worlds, online players, events and scheduler.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // No size check here; Bukkit refuses sizes that are not a multiple of 9 from 9 to 54.
        return new Inventory(holder, InventoryType.CHEST, size, title, null);
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public Player join(String name, Location location) {
        Player player = new Player(name, location);
        players.add(player);
        return player;
    }

    public Player getPlayer(String name) {
        // Only a whole name matches here, while Bukkit's getPlayer also accepts the start of a
        // name.
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
