/*
 * Listens for Bukkit events on items whose persistent data carries a tracker id, and reports each
 * change to TrackerDB and ActionLogger. Drops, pickups and inventory moves share a cooldown cache
 * keyed by tracker id, so a second such event for the same id inside the window is ignored rather
 * than written. Despawn, damage, consumption, tool breaking and block placement are recorded every
 * time. Placing a tracked block stores its location in BlockDB. Breaking an allowed block at that
 * location looks the id up again, removes the mapping and writes the id back onto the block state
 * or a replacement drop.
 */
package jaltetix.itemtracker.EventHandlers;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.BlockDB;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.block.TileState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class EventHandlers implements Listener {
    protected Plugin plugin = ItemTracker.getPlugin();
    protected FileConfiguration config = plugin.getConfig();
    /**
     * Seconds, read once when the listener is built, so a later config reload does not change this
     * value or the cache expiry below.
     */
    protected int cooldowntime = config.getInt("Update-Cooldown");
    /**
     * Keys are tracker ids, and Guava drops an entry cooldowntime seconds after its last put. For
     * example, with Update-Cooldown 5, a drop at t=0 blocks further logged drops, pickups or
     * transfers of that id until t=5s. Only whether the key is present is checked here.
     */
    protected Cache<String, Long> cooldown = CacheBuilder.newBuilder().expireAfterWrite(cooldowntime, TimeUnit.SECONDS).build();
    /**
     * Material names from the config, compared case-insensitively in blockBreakEvent. Only these
     * block types are looked up in BlockDB when broken.
     */
    protected ArrayList<String> allowedBlocks = new ArrayList<>(config.getStringList("Allowed-Blocks"));

    @EventHandler
    public void onPlayerDropEvent(PlayerDropItemEvent event) {
        // Untracked items fall through with no database work.
        if (Utils.hastracker(event.getItemDrop().getItemStack().getItemMeta())) {
            String trackerID = Utils.getTrackerID(event.getItemDrop().getItemStack().getItemMeta());
            // The same cache gates pickup and transfer, so dropping an item and picking it up
            // again within the window logs only the drop.
            if (!cooldown.asMap().containsKey(trackerID)) {

                // The database gets the item entity's rounded position, while the action log below
                // gets the player's exact position.
                TrackerDB.updateLocationandHolder(trackerID, Utils.getRoundLocation(event.getItemDrop().getLocation()),event.getPlayer().getName());
                // The stored value is the end of the window in milliseconds (now + seconds*1000).
                // Expiry itself comes from the cache setting, not from this number.
                cooldown.put(trackerID,System.currentTimeMillis() + (cooldowntime * 1000));
                ActionLogger.updateAction(trackerID, "Dropped", event.getPlayer().getLocation(), event.getPlayer().getName(), new Timestamp(System.currentTimeMillis()));
            }
        }
    }

    @EventHandler
    public void onPlayerItemPickupEvent(EntityPickupItemEvent event) {
        if (Utils.hastracker(event.getItem().getItemStack().getItemMeta())) {
            String trackerID = Utils.getTrackerID(event.getItem().getItemStack().getItemMeta());
            // Any living entity can pick up items, so a mob's name may be recorded as holder.
            Entity entity = event.getEntity();
            if (!cooldown.asMap().containsKey(trackerID)) {
                TrackerDB.updateLocationandHolder(trackerID, Utils.getRoundLocation(entity.getLocation()), entity.getName());
                ActionLogger.updateAction(trackerID, "Picked Up", entity.getLocation(), entity.getName(), new Timestamp(System.currentTimeMillis()));
                cooldown.put(trackerID,System.currentTimeMillis() + (cooldowntime * 1000));
            }
        }
    }

    @EventHandler
    public void InventoryTransfer(InventoryMoveItemEvent event){
        // requireNonNull throws NullPointerException for a stack with no meta, which ends the
        // handler before any write.
        if (Utils.hastracker(Objects.requireNonNull(event.getItem().getItemMeta()))){
            String trackerID = Utils.getTrackerID(event.getItem().getItemMeta());
            // Moves within one inventory are skipped, so only a change of container updates the
            // location.
            if(event.getDestination()!=event.getSource()){
                if (!cooldown.asMap().containsKey(trackerID)) {

                    // The destination's holder and its inventory location must both be non-null,
                    // or requireNonNull throws before anything is stored.
                    TrackerDB.updateLocation(trackerID, Utils.getRoundLocation(Objects.requireNonNull(Objects.requireNonNull(event.getDestination().getHolder()).getInventory().getLocation())));
                    // The value is three times the usual span (15000 ms ahead for 5 seconds). The
                    // entry still expires after cooldowntime seconds, because that is fixed when
                    // the cache is built.
                    cooldown.put(trackerID,System.currentTimeMillis() + (cooldowntime * 3000));
                    // The destination inventory type's default title is logged as the holder,
                    // since a container has no player name.
                    ActionLogger.updateAction(trackerID, "Inventory Transfer", event.getDestination().getLocation(), event.getDestination().getType().getDefaultTitle(), new Timestamp(System.currentTimeMillis()));
                }
            }
        }
    }

    @EventHandler
    public void changeItemEvent(InventoryClickEvent event) {
        if (event.getCurrentItem() != null) {
            if (event.getCurrentItem().getItemMeta() != null) {
                // Clicks in any inventory other than an anvil return here.
                if (event.getInventory().getType()!= InventoryType.ANVIL){return;}
                // Slot 0 is the anvil's first input, and its tracker id is the one carried
                // forward, not the clicked item's.
                ItemStack item = event.getInventory().getItem(0);
                if(item==null) return;
                if (item.getItemMeta() != null) {
                    if (Utils.hastracker(item.getItemMeta())){
                        String trackerID = Utils.getTrackerID(item.getItemMeta());
                        // Raw slot 2 is the anvil result, not slot 2 of the player's own
                        // inventory. The input's tracker id is copied onto the result, so the
                        // changed item keeps the same id.
                        if (event.getRawSlot()==2){
                            // getItemMeta returns a copy, so the tagged meta has to be written back
                            ItemStack result = event.getCurrentItem();
                            ItemMeta resultMeta = result.getItemMeta();
                            resultMeta.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING,trackerID);
                            result.setItemMeta(resultMeta);
                            // The display name is read from the tagged result meta, so a renamed
                            // item logs its new name.
                            ActionLogger.updateAction(trackerID,"Item changed to " + resultMeta.getDisplayName(), event.getWhoClicked().getLocation(), event.getWhoClicked().getName(), new Timestamp(System.currentTimeMillis()));
                            //Saving new item into DB
                            try {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                BukkitObjectOutputStream boos = new BukkitObjectOutputStream(baos);
                                boos.writeObject(event.getCurrentItem());
                                boos.flush();
                                // Bukkit's object stream plus Base64 turns the stack into text,
                                // stored alongside the anvil block's location string.
                                String objserialized = Base64.getEncoder().encodeToString(baos.toByteArray());
                                TrackerDB.updateItemData(trackerID,event.getInventory().getLocation().getBlock().getLocation().toString(),objserialized);
                            } catch (IOException e) {
                                // An IOException is only printed, and the action log entry above
                                // has already been written.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

    @EventHandler
    public void despawnItem(ItemDespawnEvent e) {
        // Despawn is not gated by the cooldown, so it is always recorded.
        ItemStack item = e.getEntity().getItemStack();
        if (item.getItemMeta()==null)return;
        if (Utils.hastracker(item.getItemMeta())){
            String trackerID = Utils.getTrackerID(item.getItemMeta());
            TrackerDB.updateLocationandStatus(trackerID,Utils.getRoundLocation(e.getEntity().getLocation()),"Despawned");
            ActionLogger.updateAction(trackerID,"Despawned",e.getEntity().getLocation(),"World",new Timestamp(System.currentTimeMillis()));
        }
    }

    @EventHandler
    public void Combust(EntityDamageEvent e){
        // Only dropped item entities are handled, and damage to players or mobs returns at once.
        if (!(e.getEntity() instanceof Item))return;
        ItemStack item = ((Item) e.getEntity()).getItemStack();
        if (item.getItemMeta()==null)return;
        if (Utils.hastracker(item.getItemMeta())){
            // After an earlier hit, this hit's cause is logged as the holder. On the first hit
            // "World" is logged and the item is put on cooldown.
            if (e.getEntity().getLastDamageCause()!=null){
                String trackerID = Utils.getTrackerID(item.getItemMeta());
                TrackerDB.updateLocationandStatus(trackerID,Utils.getRoundLocation(e.getEntity().getLocation()),"Destroyed");
                ActionLogger.updateAction(trackerID,"Destroyed",e.getEntity().getLocation(),e.getCause().toString(),new Timestamp(System.currentTimeMillis()));
            } else {
                String trackerID = Utils.getTrackerID(item.getItemMeta());
                TrackerDB.updateLocationandStatus(trackerID,Utils.getRoundLocation(e.getEntity().getLocation()),"Destroyed");
                ActionLogger.updateAction(trackerID,"Destroyed",e.getEntity().getLocation(),"World",new Timestamp(System.currentTimeMillis()));
                cooldown.put(trackerID,System.currentTimeMillis() + (cooldowntime * 1000));
            }
        }
    }

    @EventHandler
    public void Consumed(PlayerItemConsumeEvent e){
        // No cooldown applies here. The status becomes Consumed at the player's position.
        ItemStack item = e.getItem();
        if (item.getItemMeta()==null)return;
        if (Utils.hastracker(item.getItemMeta())){
            String trackerID = Utils.getTrackerID(item.getItemMeta());
            TrackerDB.updateLocationandStatus(trackerID,Utils.getRoundLocation(e.getPlayer().getLocation()),"Consumed");
            ActionLogger.updateAction(trackerID,"Consumed",e.getPlayer().getLocation(),e.getPlayer().getName(),new Timestamp(System.currentTimeMillis()));
        }
    }

    @EventHandler
    public void ItemBreakEvent(PlayerItemBreakEvent e){
        // The broken stack is the tool whose durability ran out, recorded as Broken at the
        // player's position.
        ItemStack item = e.getBrokenItem();
        if (item.getItemMeta()==null)return;
        if (Utils.hastracker(item.getItemMeta())){
            String trackerID = Utils.getTrackerID(item.getItemMeta());
            TrackerDB.updateLocationandStatus(trackerID,Utils.getRoundLocation(e.getPlayer().getLocation()),"Broken");
            ActionLogger.updateAction(trackerID,"Broken",e.getPlayer().getLocation(),e.getPlayer().getName(),new Timestamp(System.currentTimeMillis()));
        }
    }

    @EventHandler
    public void blockPlaceEvent(BlockPlaceEvent e){
        ItemStack item = e.getItemInHand();
        if (item.getItemMeta()==null)return;
        if (Utils.hastracker(item.getItemMeta())) {
            String trackerID = Utils.getTrackerID(item.getItemMeta());
            TrackerDB.updateLocationandStatus(trackerID, Utils.getRoundLocation(e.getBlock().getLocation()), "Placed");
            ActionLogger.updateAction(trackerID, "Placed", e.getBlock().getLocation(), e.getPlayer().getName(), new Timestamp(System.currentTimeMillis()));
            // blockBreakEvent later looks up this BlockDB row, keyed by block location, to recover
            // the id.
            BlockDB.insertData(trackerID, e.getBlock().getLocation(), e.getBlock().getType().toString());
        }
    }

    @EventHandler
    public void blockBreakEvent(BlockBreakEvent e){
        // Each allowed name is compared to the block's material name. The first match handles the
        // event and the loop then breaks, so duplicate config entries cause no second pass.
        for (String s : allowedBlocks) {
            if (e.getBlock().getType().toString().equalsIgnoreCase(s)) {
                Location loc = e.getBlock().getLocation();
                // With no BlockDB row at this location, the break is left entirely to the game.
                String trackerID = BlockDB.getTrackerId(loc);
                if (trackerID==null){return;}
                if (trackerID != null) {
                    // The mapping is removed before any status change, so a later block at this
                    // spot will not match this id.
                    BlockDB.removeTrackerId(trackerID);
                    // When isDropItems is false the break drops nothing, so the item is recorded
                    // as Destroyed instead of Active.
                    if (e.isDropItems()) {
                        //Attempt to conserve items.
                        if (e.getBlock().getState() instanceof TileState) {
                            TrackerDB.updateLocationandStatus(trackerID, Utils.getRoundLocation(e.getBlock().getLocation()), "Active");
                            ActionLogger.updateAction(trackerID, "Active", e.getBlock().getLocation(), e.getPlayer().getName(), new Timestamp(System.currentTimeMillis()));
                            // For blocks with tile state, the id goes into the block state's own
                            // data container and is committed with update().
                            TileState state = (TileState) e.getBlock().getState();
                            state.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING, trackerID);
                            state.update();
                        } else {
                            TrackerDB.updateLocationandStatus(trackerID, Utils.getRoundLocation(e.getBlock().getLocation()), "Active");
                            ActionLogger.updateAction(trackerID, "Active", e.getBlock().getLocation(), e.getPlayer().getName(), new Timestamp(System.currentTimeMillis()));
                            // Vanilla drops are cancelled and replaced by one new stack of the
                            // block's material that carries only the tracker tag. Breaking a
                            // tracked block therefore yields exactly one item of that block type
                            // with the same id.
                            e.setDropItems(false);
                            ItemStack item = new ItemStack(e.getBlock().getType());
                            ItemMeta meta = item.getItemMeta();
                            meta.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING, trackerID);
                            item.setItemMeta(meta);
                            e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), item);
                        }
                    } else{
                        TrackerDB.updateLocationandStatus(trackerID,Utils.getRoundLocation(e.getBlock().getLocation()),"Destroyed");
                        ActionLogger.updateAction(trackerID,"Destroyed",e.getBlock().getLocation(),e.getPlayer().getName(),new Timestamp(System.currentTimeMillis()));
                    }
                }
                break;
            }
        }
    }
}
