/*
 * Fires Bukkit events at the plugin's listeners on the PluginHost test server. Each test checks
 * the result in the tracker row, read through row, and in the action log, read through actions and
 * ActionLogger. alex and bea are joined once and shared by every test. Each test places its blocks
 * at its own x so the tests do not touch each other's blocks.
 */
package jaltetix.itemtracker.EventHandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.BlockDB;
import jaltetix.itemtracker.PluginHost;
import jaltetix.itemtracker.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventHandlersTest extends PluginHost {
    static Player alex;
    static Player bea;

    @BeforeAll
    static void enable() throws Exception {
        start(null);
        alex = host.join("Alex", false);
        bea = host.join("Bea", false);
    }

    /**
     * Sets a block at x, 64, 0. Every caller passes a different x so that blocks never overlap.
     */
    static Block block(int x, Material type) {
        Block block = host.world.getBlockAt(x, 64, 0);
        block.setType(type);
        return block;
    }

    @Test
    void dropsPickupsAndTransfersAreRecordedOncePerCooldown() {
        Player cid = host.join("Cid", false);
        String sword = track(cid, new ItemStack(Material.DIAMOND_SWORD));
        ItemStack appleItem = new ItemStack(Material.APPLE);
        String apple = track(cid, appleItem);
        // Standing at 20.5, 70, -3.5, the drop is stored with x 20.0 and z -4.0: the coordinates
        // floored to whole blocks.
        cid.teleport(new Location(host.world, 20.5, 70, -3.5));
        host.run(cid, "drop 0");
        assertEquals("Location{world=CraftWorld{name=world},x=20.0,y=70.0,z=-4.0,pitch=0.0,yaw=0.0}", row(sword, "last_location"));
        // Slot 1 is cleared and the apple is placed on the ground directly, so it lies there for
        // Bea's pickup.
        cid.getInventory().setItem(1, null);
        host.world.dropItemNaturally(cid.getLocation(), appleItem);
        host.run(bea, "pickup");
        assertEquals("Bea", row(apple, "last_holder"));
        assertEquals(List.of("Picked Up"), actions(apple));
        // The sword was dropped within Update-Cooldown, so its pick-up is not recorded.
        assertEquals("Cid", row(sword, "last_holder"));
        assertEquals(List.of("Dropped"), actions(sword));

        ItemStack hookItem = new ItemStack(Material.NAME_TAG);
        String hook = track(bea, hookItem);
        Inventory hopper = ((TileState) block(5, Material.HOPPER).getState()).getInventory();
        Block chest = block(6, Material.CHEST);
        Inventory chestInventory = ((TileState) chest.getState()).getInventory();
        // The first event has the chest inventory on both sides and must log nothing. The second,
        // from the hopper into the chest, logs one transfer at the chest's location, with Chest as
        // the involved party.
        fire(new InventoryMoveItemEvent(chestInventory, hookItem, chestInventory));
        assertEquals(List.of(), actions(hook));
        fire(new InventoryMoveItemEvent(hopper, hookItem, chestInventory));
        assertEquals(chest.getLocation().toString(), row(hook, "last_location"));
        assertEquals(List.of("Inventory Transfer"), actions(hook));
        assertEquals("Chest", ActionLogger.getActionData(hook).get(0).get("involvedplayer"));
    }

    @Test
    void anvilResultKeepsTheTrackerAndIsStored() throws Exception {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        String id = track(bea, sword);
        ItemStack renamed = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("Excalibur");
        renamed.setItemMeta(meta);
        // An anvil holding the tracked sword in slot 0 and an untracked, renamed copy in result
        // slot 2.
        Inventory anvil = new Inventory(null, InventoryType.ANVIL, 3, null, new Location(host.world, 9, 64, 0));
        anvil.setItem(0, sword);
        anvil.setItem(2, renamed);
        bea.openInventory(anvil);
        ItemStack apple = new ItemStack(Material.APPLE);
        bea.getInventory().setItem(2, apple);
        // Raw slot 32 is hotbar slot 2: three anvil slots plus 27 main slots come first. The click
        // picks up the apple, which must not gain the tracker.
        host.run(bea, "click 32");
        bea.setItemOnCursor(null);
        assertFalse(Utils.hastracker(apple.getItemMeta()));
        // Taking the result must carry the sword's id onto the renamed copy and log the new name.
        host.run(bea, "click 2");
        bea.closeInventory();
        assertEquals(id, Utils.getTrackerID(bea.getItemOnCursor().getItemMeta()));
        assertEquals(List.of("Item changed to Excalibur"), actions(id));
        // itemdata holds the item serialized by a Bukkit object stream and then Base64-encoded.
        // Decoding it shows the stored copy has the new name and the same id.
        ItemStack stored = (ItemStack) new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode((String) row(id, "itemdata")))).readObject();
        assertEquals("Excalibur", stored.getItemMeta().getDisplayName());
        assertEquals(id, Utils.getTrackerID(stored.getItemMeta()));
    }

    @Test
    void despawnDamageConsumeAndBreakEndTheItem() {
        ItemStack compass = new ItemStack(Material.COMPASS);
        String despawned = track(alex, compass);
        fire(new ItemDespawnEvent(new Item(alex.getLocation(), compass)));
        assertEquals("Despawned", row(despawned, "status"));

        ItemStack arrow = new ItemStack(Material.ARROW);
        String burnt = track(alex, arrow);
        Item lying = new Item(alex.getLocation(), arrow);
        // The first damage is logged with World as the party and the second with the cause name
        // LAVA. The status ends as Destroyed.
        fire(new EntityDamageEvent(lying, EntityDamageEvent.DamageCause.FIRE));
        fire(new EntityDamageEvent(lying, EntityDamageEvent.DamageCause.LAVA));
        assertEquals("Destroyed", row(burnt, "status"));
        assertEquals("World", ActionLogger.getActionData(burnt).get(0).get("involvedplayer"));
        assertEquals("LAVA", ActionLogger.getActionData(burnt).get(1).get("involvedplayer"));

        ItemStack apple = new ItemStack(Material.APPLE);
        String eaten = track(alex, apple);
        fire(new PlayerItemConsumeEvent(alex, apple));
        assertEquals("Consumed", row(eaten, "status"));
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        String broken = track(alex, sword);
        // Consuming and breaking set their own statuses, and breaking logs one Broken entry.
        fire(new PlayerItemBreakEvent(alex, sword));
        assertEquals("Broken", row(broken, "status"));
        assertEquals(List.of("Broken"), actions(broken));
    }

    @Test
    void trackedChestCarriesItsIdWhenPlacedAndBroken() {
        ItemStack chestItem = new ItemStack(Material.CHEST);
        String id = track(alex, chestItem);
        Block chest = block(11, Material.CHEST);
        // A tracked chest gets the id in its block's persistent data. Placing it sets status
        // Placed, with Alex as holder and the chest's location.
        fire(new BlockPlaceEvent(chest, chestItem, alex));
        assertEquals(id, ((TileState) chest.getState()).getPersistentDataContainer().get(Utils.trackernamespacedkey, PersistentDataType.STRING));
        assertEquals("Placed", row(id, "status"));
        assertEquals("Alex", row(id, "last_holder"));
        assertEquals(chest.getLocation().toString(), row(id, "last_location"));
        // When Bea breaks the chest, the tracker goes back to Active with Bea as holder.
        fire(new BlockBreakEvent(chest, bea));
        assertEquals("Active", row(id, "status"));
        assertEquals("Bea", row(id, "last_holder"));
    }

    @Test
    void allowedPlainBlockIsRememberedThenDropsItsTrackerOrIsDestroyed() {
        // Runs once with drops on, at x 12, and once with drops off, at x 13.
        for (boolean drops : new boolean[] {true, false}) {
            ItemStack diamonds = new ItemStack(Material.DIAMOND_BLOCK);
            String id = track(alex, diamonds);
            Block block = block(drops ? 12 : 13, Material.DIAMOND_BLOCK);
            fire(new BlockPlaceEvent(block, diamonds, alex));
            assertEquals(id, BlockDB.getTrackerId(block.getLocation()));
            BlockBreakEvent event = new BlockBreakEvent(block, bea);
            event.setDropItems(drops);
            int lying = host.world.getEntities().size();
            fire(event);
            assertNull(BlockDB.getTrackerId(block.getLocation()));
            // Normal drops are turned off in both runs. With drops on, one extra tagged entity
            // appears and the status is Active; with drops off, nothing appears and the status is
            // Destroyed.
            assertFalse(event.isDropItems());
            assertEquals(drops ? "Active" : "Destroyed", row(id, "status"));
            assertEquals(drops ? lying + 1 : lying, host.world.getEntities().size());
            if (drops) {
                // The new drop is read at index lying, the entity count before the break, so it
                // must be the entity added last.
                ItemStack drop = ((Item) host.world.getEntities().get(lying)).getItemStack();
                assertEquals(Material.DIAMOND_BLOCK, drop.getType());
                assertEquals(id, Utils.getTrackerID(drop.getItemMeta()));
            }
        }
    }
}
