/*
 * Tests the tracker adder, applied by swapping it from the cursor onto an item. A single item of
 * an accepted type gets a tracker id in its meta, the configured lore with the owner's name, and a
 * database row holding the serialized item. Each refusal sends its configured message and leaves
 * the player's tracker count unchanged.
 */
package jaltetix.itemtracker.Items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.PluginHost;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TrackerAdderHandlerTest extends PluginHost {

    @BeforeAll
    static void enable() throws Exception {
        start(null);
    }

    @Test
    void swappingTheAdderOntoAnItemTracksIt() throws Exception {
        Player alex = host.join("Alex", false);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        String id = track(alex, sword);
        assertEquals(Chat.configMessage("Item-Tracker-Added"), last(alex));
        assertEquals(List.of(Chat.configMessage("Item-Lore").replace("%owner%", "Alex")), sword.getItemMeta().getLore());
        // The adder is used up: the cursor is empty after the swap.
        assertEquals(Material.AIR, alex.getItemOnCursor().getType());
        assertEquals(alex.getUniqueId().toString(), row(id, "uuid"));
        assertEquals("Active", row(id, "status"));
        assertEquals("Alex", row(id, "last_holder"));
        // itemdata holds the item Base64-encoded in Bukkit's object-stream form; decoding it must
        // give back an item with the same tracker id.
        ItemStack stored = (ItemStack) new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode((String) row(id, "itemdata")))).readObject();
        assertEquals(id, Utils.getTrackerID(stored.getItemMeta()));
    }

    @Test
    void refusalsAnswerAndStoreNothing() {
        Player bea = host.join("Bea", false);
        host.run(steve, "/itemtracker give Bea");
        host.run(bea, "click 0");
        // The swap is fired onto slot 0, emptied when the adder was picked up, so there is no item
        // to track.
        fire(new InventoryClickEvent(bea.getOpenInventory(), 0, InventoryAction.SWAP_WITH_CURSOR));
        assertEquals(Chat.configMessage("No-Item-In-Hand"), last(bea));
        assertNull(track(bea, new ItemStack(Material.STONE)));
        assertEquals(Chat.configMessage("Invalid-Type"), last(bea));
        // Stone is refused by type and a stack of 2 apples as more than one item.
        assertNull(track(bea, new ItemStack(Material.APPLE, 2)));
        assertEquals(Chat.configMessage("No-Multiple-Item"), last(bea));
        assertEquals(0, TrackerDB.getTrackerCount(bea));

        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        String id = track(bea, sword);
        // Tracking the same sword again keeps its id.
        assertEquals(id, track(bea, sword));
        assertEquals(Chat.configMessage("Item-Already-Tracked"), last(bea));
        // itemtracker.limit.1 caps Bea at the one tracker she already has, so the barrel is
        // refused.
        bea.addAttachment(host.plugin, "itemtracker.limit.1", true);
        assertNull(track(bea, new ItemStack(Material.BARREL)));
        assertEquals(Chat.configMessage("Max-Tracker-Per-Player"), last(bea));
        assertEquals(1, TrackerDB.getTrackerCount(bea));

        Player cid = host.join("Cid", false);
        // Cid is denied itemtracker.use, so nothing is tracked or stored.
        cid.addAttachment(host.plugin, "itemtracker.use", false);
        assertNull(track(cid, new ItemStack(Material.DIAMOND_SWORD)));
        assertEquals(Chat.configMessage("No-Permission-Use"), last(cid));
        assertEquals(0, TrackerDB.getTrackerCount(cid));
    }
}
