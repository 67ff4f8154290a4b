/*
 * Starts the plugin with Block-Tracking and Action-Log turned off and checks how each feature
 * behaves then. Block items cannot be tracked, and a chest tagged by hand gets no tag in the world
 * when placed. The actionlog command answers that logging is disabled, while removing a tracker
 * through the GUIs still works.
 */
package jaltetix.itemtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;
import jaltetix.itemtracker.Utils.Utils;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Block-Tracking and Action-Log turned off.
 */
class FeaturesOffTest extends PluginHost {

    @BeforeAll
    static void enable() throws Exception {
        start("Block-Tracking: false\nAction-Log: false\n");
    }

    @Test
    void withoutBlockTrackingBlocksAreRefusedAndTheBlockListenerIsIdle() {
        Player alex = host.join("Alex", false);
        // track returns null when tracking is refused, and the player is told Invalid-Type.
        assertNull(track(alex, new ItemStack(Material.CHEST)));
        assertEquals(Chat.configMessage("Invalid-Type"), last(alex));

        ItemStack chestItem = new ItemStack(Material.CHEST);
        ItemMeta meta = chestItem.getItemMeta();
        // The key is set by hand because track refuses chests while Block-Tracking is off.
        meta.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING, "t1");
        chestItem.setItemMeta(meta);
        Block chest = host.world.getBlockAt(1, 64, 1);
        chest.setType(Material.CHEST);
        fire(new BlockPlaceEvent(chest, chestItem, alex));
        assertFalse(((TileState) chest.getState()).getPersistentDataContainer().has(Utils.trackernamespacedkey, PersistentDataType.STRING));
    }

    @Test
    void withoutActionLogTheLogIsDisabledAndRemovalStillAnswers() {
        host.run(steve, "/itemtracker actionlog x");
        // Even for a made-up id, the only answer is the disabled-log message.
        assertEquals(Chat.color(Messages.getMessages().getString("Prefix")) + Chat.color(" &cAction logging is disabled"), last(steve));

        String id = track(steve, new ItemStack(Material.DIAMOND_SWORD));
        host.run(steve, "/itemtracker list");
        host.run(steve, "click 10");
        // With the log off, slot 40 of the details screen opened from list slot 10 must be empty.
        assertEquals(Material.AIR, steve.getOpenInventory().getItem(40).getType());
        host.run(steve, "click 4");
        // Clicking 4 and then 7 must lead to Tracker-Removed and delete the tracker row.
        host.run(steve, "click 7");
        assertEquals(Chat.configMessage("Tracker-Removed"), last(steve));
        assertFalse(TrackerDB.isTrackerExists(id));
    }
}
