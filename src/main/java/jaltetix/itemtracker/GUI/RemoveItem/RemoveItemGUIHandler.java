/*
 * Handles clicks in the removal confirmation menu built by RemoveItemGUI. Deny returns the player
 * to the tracker's detail view. Confirm closes the menu and, one tick later, deletes the tracker
 * record and its action log and reports the removal.
 */
package jaltetix.itemtracker.GUI.RemoveItem;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.GUI.ItemDetailsGUI.ItemGUI;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RemoveItemGUIHandler implements Listener {

    protected static Plugin plugin = ItemTracker.getPlugin();

    @EventHandler
    public void onInventoryClickEvent(InventoryClickEvent e) {

        // The title alone is not enough: slot 1 must also carry a tracker_id, so other menus with
        // the same title but no tagged item there are left alone.
        if(e.getView().getTitle().equals(ChatColor.RED + "Are you sure?") && e.getView().getItem(1).getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING)) {

            e.setCancelled(true);

            // raw slot so clicks in the player's own inventory don't match the buttons
            int clickedSlot = e.getRawSlot();

            switch(clickedSlot) {

                case 1:

                    e.getWhoClicked().closeInventory();
                    ItemStack item = e.getCurrentItem();
                    // The clicked item here is the Deny button itself, which holds the id; the
                    // detail view opens at page 1.
                    new ItemGUI(item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING), 1, (Player)e.getWhoClicked());
                    break;
                case 7:

                    e.getWhoClicked().closeInventory();
                    new BukkitRunnable() {
                        @Override
                        public void run() {

                            // The id comes from the Deny button in slot 1 of the event's view, the
                            // same item the match above checked.
                            ItemStack item = e.getView().getItem(1);
                            String trackerID = item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING);
                            // The tracker record goes first, then its action log, and the message
                            // is sent only after both calls return.
                            TrackerDB.removeData(trackerID);
                            ActionLogger.removeActionData(trackerID);
                            e.getWhoClicked().sendMessage(Chat.configMessage("Tracker-Removed"));

                        }
                    }.runTaskLater(plugin, 1);

                    break;

            }

        }

    }

}
