package jaltetix.itemtracker;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.Utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;

import stubserver.Host;

/**
 * Enables the plug-in once for a test class through the stand-in server's loader, with the
 * operator Steve online. Each test class runs in a JVM of its own.
 */
public abstract class PluginHost {
    protected static Host host;
    protected static Player steve;

    /**
     * config: config.yml lines over the jar's defaults, or null to let the plug-in write its own.
     */
    protected static void start(String config) throws Exception {
        File run = Files.createTempDirectory("itemtracker").toFile();
        if (config != null) {
            new File(run, "plugins/ItemTracker").mkdirs();
            Files.writeString(new File(run, "plugins/ItemTracker/config.yml").toPath(), config);
        }
        host = new Host(run);
        host.enable();
        steve = host.join("Steve", true);
    }

    @AfterAll
    static void stop() {
        host.disable();
    }

    /**
     * Calls the event as the server does, then runs the tasks that fall due.
     */
    protected static void fire(Event event) {
        host.server.getPluginManager().callEvent(event);
        host.server.getScheduler().runDueTasks();
    }

    protected static String last(Player player) {
        return player.messages.get(player.messages.size() - 1);
    }

    protected static List<Object> actions(String trackerID) {
        return ActionLogger.getActionData(trackerID).stream().map(log -> log.get("action")).collect(Collectors.toList());
    }

    protected static Object row(String trackerID, String column) {
        return TrackerDB.getDataByTrackerId(trackerID).get(column);
    }

    /**
     * Steve gives the player a tracker adder, which the player takes on the cursor and swaps onto
     * the item in that same slot. Returns the tracker id the item got, or null.
     */
    protected static String track(Player player, ItemStack item) {
        player.setItemOnCursor(null);
        int slot = player.getInventory().firstEmpty();
        host.run(steve, "/itemtracker give " + player.getName());
        host.run(player, "click " + slot);
        player.getInventory().setItem(slot, item);
        host.run(player, "click " + slot);
        return item.getItemMeta() == null || !Utils.hastracker(item.getItemMeta()) ? null : Utils.getTrackerID(item.getItemMeta());
    }
}
