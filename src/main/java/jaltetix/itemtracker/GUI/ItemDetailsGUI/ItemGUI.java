/*
 * Builds and opens a 54-slot "Item Details" inventory for one tracked item, for the given player.
 * The constructor draws a green glass border at once, then schedules a main-thread task that loads
 * the tracker row from TrackerDB and fills the centre slots: the stored item, last holder, status,
 * location, tracker ID, and the back and remove buttons. Slot 53 holds a pane that carries the
 * tracker ID and raw location string in its persistent data, which ItemGUIHandler reads to act on
 * clicks. The back arrow stores the list page the viewer came from.
 */
package jaltetix.itemtracker.GUI.ItemDetailsGUI;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.ItemTracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.io.BukkitObjectInputStream;

public class ItemGUI{
    /**
     * Supplies the namespace for every NamespacedKey written here, the config lookup and the task
     * scheduler.
     */
    private static Plugin plugin = ItemTracker.getPlugin();

    /**
     * All work happens in the constructor; page is only stored on the back arrow so the list can
     * reopen at the same page.
     */
    public ItemGUI(String trackerID, int page, Player player) {

        // Six rows of nine slots; ItemGUIHandler recognises the view only by this exact coloured
        // title.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "Item Details");

        ItemStack filler = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta fillermeta = filler.getItemMeta();
        fillermeta.setDisplayName(" ");
        filler.setItemMeta(fillermeta);

        // Slots 1–3 and 5–8 fill the top row around the back (0) and remove (4) buttons, and slot
        // 9 starts the left border of row two.
        for (int i = 1; i < 4; i++) {
            gui.setItem(i, filler);
        }

        for (int i = 5; i < 10; i++) {
            gui.setItem(i, filler);
        }

        // Bottom row 45–52; slot 53 is left free for the data pane.
        for (int i = 45; i < 53; i++) {
            gui.setItem(i, filler);
        }

        // Each pair such as 17/18 is the right edge of one row and the left edge of the next,
        // closing the side borders.
        gui.setItem(17, filler);
        gui.setItem(18, filler);
        gui.setItem(26, filler);
        gui.setItem(27, filler);
        gui.setItem(35, filler);
        gui.setItem(36, filler);
        gui.setItem(44, filler);


        //Load the data from the database on the main thread, which alone may change inventories
        new BukkitRunnable(){
            @Override
            public void run() {
                // Every field below is read from this map with toString, keyed by column name.
                Map<String, Object> data = TrackerDB.getDataByTrackerId(trackerID);

                try{

                    // itemdata is a Base64 string of a Bukkit-serialized ItemStack; one object is
                    // read back. On a read error only a warning is logged, slot 22 stays empty and
                    // the other buttons are still built.
                    ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(data.get("itemdata").toString()));
                    BukkitObjectInputStream bois = new BukkitObjectInputStream(bais);
                    ItemStack item = (ItemStack) bois.readObject();
                    gui.setItem(22, item);
                } catch (IOException | ClassNotFoundException e) {
                    Bukkit.getLogger().warning("ItemTracker: Error loading item data for tracker ID: " + trackerID);
                }

                ItemStack skull = new ItemStack(Material.PLAYER_HEAD, 1);
                SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
                // Only the display name is set, so the head shows the default skin with the
                // holder's name as text.
                skullMeta.setDisplayName(ChatColor.GREEN + "Last Holder: " + ChatColor.GOLD + data.get("last_holder").toString());

                skull.setItemMeta(skullMeta);
                gui.setItem(24, skull);

                ItemStack dataGlass = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
                ItemMeta dataGlassMeta = dataGlass.getItemMeta();

                // Both values ride on the pane in slot 53 so the click handler can learn which
                // tracker this view shows without other shared state.
                PersistentDataContainer pdc = dataGlassMeta.getPersistentDataContainer();
                pdc.set(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING, data.get("tracker_id").toString());
                pdc.set(new NamespacedKey(plugin, "location"), PersistentDataType.STRING, data.get("last_location").toString());
                dataGlass.setItemMeta(dataGlassMeta);

                gui.setItem(53, dataGlass);

                // The button needs a permission (or op) and also the Action-Log config flag; if
                // either is missing slot 40 stays empty.
                if (player.hasPermission("itemtracker.admin") || player.isOp() || player.hasPermission("itemtracker.actionlog")){
                    ItemStack logs = new ItemStack(Material.PAPER);
                    ItemMeta logmeta = logs.getItemMeta();
                    logmeta.setDisplayName(ChatColor.GREEN + "Action Logs");
                    ArrayList<String> logLore = new ArrayList<>();
                    logLore.add(ChatColor.GOLD + "Click to view action logs");

                    logmeta.setLore(logLore);
                    logs.setItemMeta(logmeta);

                    if (plugin.getConfig().getBoolean("Action-Log")) {
                        gui.setItem(40, logs);
                    }
                }

                ItemStack status = new ItemStack(Material.REDSTONE_LAMP);
                ItemMeta statusmeta = status.getItemMeta();
                ChatColor statusColor;
                String statusString = data.get("status").toString();

                // Case-sensitive exact match; any other status text, including "active", shows
                // red.
                if (statusString.equals("Active")) {
                    statusColor = ChatColor.GREEN;
                } else {
                    statusColor = ChatColor.RED;
                }

                statusmeta.setDisplayName(ChatColor.GOLD + "Status: " + statusColor + statusString);
                status.setItemMeta(statusmeta);
                gui.setItem(30, status);



                ItemStack location = new ItemStack(Material.COMPASS);
                ItemMeta locationmeta = location.getItemMeta();

                String lastLocation = data.get("last_location").toString();
                // For a stored value such as
                // "Location{world=CraftWorld{name=world},x=10.0,y=64.0,z=-5.0,pitch=0.0,yaw=0.0}",
                // these replacements leave "world,10,64,-5".
                lastLocation = lastLocation.replace("Location{world=CraftWorld{name=", "");
                String locationString = lastLocation.replace("},x=", ",").replace(",y=", ",").replace(",z=", ",").replace(",pitch=0.0", "").replace(",yaw=0.0", "").replace("}", "").replace(".0","");
                String[] locationArray = locationString.split(",");
                // After the split, index 0 is the world name and 1–3 are x, y and z.
                locationmeta.setDisplayName(ChatColor.GOLD + "Location: " + ChatColor.GREEN + locationArray[1] + ", " + locationArray[2] + ", " + locationArray[3]);
                ArrayList<String> lore = new ArrayList<>();

                lore.add(ChatColor.GOLD + "World: " + ChatColor.GREEN + locationArray[0]);

                // The hint uses the same admin/op check the handler applies before teleporting.
                if (player.hasPermission("itemtracker.admin") || player.isOp()) {
                    lore.add(ChatColor.GOLD + "Click to teleport");
                }

                locationmeta.setLore(lore);
                location.setItemMeta(locationmeta);
                gui.setItem(32, location);



                ItemStack tracker = new ItemStack(Material.NAME_TAG);
                ItemMeta trackermeta = tracker.getItemMeta();
                trackermeta.setDisplayName(ChatColor.GOLD + "Tracker ID: " + ChatColor.GREEN + data.get("tracker_id").toString());
                ArrayList<String> trackerlore = new ArrayList<>();
                trackerlore.add(ChatColor.GOLD + "Click to copy to clipboard");
                trackermeta.setLore(trackerlore);
                tracker.setItemMeta(trackermeta);
                gui.setItem(20, tracker);

                ItemStack back = new ItemStack(Material.ARROW);
                ItemMeta backmeta = back.getItemMeta();
                backmeta.setDisplayName(ChatColor.RED + "Back");
                PersistentDataContainer backpdc = backmeta.getPersistentDataContainer();
                // Carried back to ItemGUIHandler so the back button reopens the list at this page.
                backpdc.set(new NamespacedKey(plugin, "page"), PersistentDataType.INTEGER, page);
                back.setItemMeta(backmeta);
                gui.setItem(0, back);

                ItemStack remove = new ItemStack(Material.BARRIER);
                ItemMeta removemeta = remove.getItemMeta();
                removemeta.setDisplayName(ChatColor.RED + "Remove");
                remove.setItemMeta(removemeta);

                gui.setItem(4, remove);

            }
        }.runTask(plugin);



        // Opens at once, before the task runs, so the item and buttons fill in once the data has
        // loaded.
        player.openInventory(gui);


    }
}
