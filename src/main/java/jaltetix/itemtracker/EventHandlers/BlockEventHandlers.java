/*
 * Keeps tracker records in step when a tracked item is placed as a block that has tile-entity
 * state, or when such a block is broken. On place, the tracker id is copied from the item's
 * persistent data onto the block's tile state, so the break handler can read it back later from
 * the block alone. Each handler then queues a database update of location, status and holder
 * through TrackerDB and records the action through ActionLogger, skipping both when the tracker id
 * is in the cooldown cache. The Block-Tracking setting turns both handlers off.
 */
package jaltetix.itemtracker.EventHandlers;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Utils;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class BlockEventHandlers implements Listener {
    /**
     * Entries expire five seconds after they are written; the handlers skip the database update
     * and action log for any tracker id still present.
     */
    private static Cache<String, Long> cooldown = CacheBuilder.newBuilder()
            .expireAfterWrite(5, TimeUnit.SECONDS)
            .build();

    private static Plugin plugin = ItemTracker.getPlugin();
    private static FileConfiguration config = plugin.getConfig();
    /**
     * Read once when the class loads, so changing Block-Tracking later has no effect on these
     * handlers.
     */
    private static boolean blockTracking = config.getBoolean("Block-Tracking");
    @EventHandler
    public void blockPlaceEvent(BlockPlaceEvent e){
        if (!blockTracking) return;
        Block block = e.getBlock();
        Player player = e.getPlayer();
        ItemStack item = e.getItemInHand();
        // Only blocks whose state is a TileState can carry persistent data, and items without meta
        // cannot hold a tracker id, so both cases are skipped.
        if (block.getState() instanceof TileState && item.getItemMeta() != null) {
            if (item.getItemMeta().getPersistentDataContainer().has(Utils.trackernamespacedkey, PersistentDataType.STRING)) {
                String trackerID = item.getItemMeta().getPersistentDataContainer().get(Utils.trackernamespacedkey, PersistentDataType.STRING);
                TileState tile = (TileState) block.getState();
                tile.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING, trackerID);
                // getState returns a snapshot, so the tracker id reaches the placed block only
                // once update applies the snapshot to the world.
                tile.update();
                if (!cooldown.asMap().containsKey(trackerID)) {
                    // The location is stored in its rounded text form, the status becomes
                    // "Placed", and the placing player becomes the holder.
                    TrackerDB.updateLocationStatusandHolder(trackerID, Utils.getRoundLocation(block.getLocation()), "Placed", player.getName());
                    ActionLogger.updateAction(trackerID, "Placed", block.getLocation(), player.getName(), new Timestamp(System.currentTimeMillis()));
                }
            }
        }
    }
    @EventHandler
    public void blockBreakEvent(BlockBreakEvent e){
        if (!blockTracking) return;
        Block block = e.getBlock();
        Player player = e.getPlayer();
        if (block.getState() instanceof TileState){
            TileState tile = (TileState) block.getState();
            if (tile.getPersistentDataContainer().has(Utils.trackernamespacedkey, PersistentDataType.STRING)){
                String trackerID = tile.getPersistentDataContainer().get(Utils.trackernamespacedkey, PersistentDataType.STRING);

                tile.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING, trackerID);
                tile.update();
                if (!cooldown.asMap().containsKey(trackerID)) {
                    // Breaking a tracked block sets its status to "Active" at the block's
                    // location, with the breaking player recorded as holder.
                    TrackerDB.updateLocationStatusandHolder(trackerID,Utils.getRoundLocation(block.getLocation()),"Active",player.getName());
                    ActionLogger.updateAction(trackerID, "Active", block.getLocation(), player.getName(), new Timestamp(System.currentTimeMillis()));
                }

            }
        }
    }
}
