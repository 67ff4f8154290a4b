/*
 * Handles clicks in the "Item Details" view that ItemGUI opens, matching it by title and
 * cancelling every click so no item can be taken or placed. It reads the tracker ID and stored
 * location from the pane in slot 53, then acts on the raw slot clicked: back to the owner's item
 * list, open the removal screen, send a chat message with the ID, teleport to the item, or open
 * the action log. Each button's slot number here must match where ItemGUI places it.
 */
package jaltetix.itemtracker.GUI.ItemDetailsGUI;

import jaltetix.itemtracker.Command.ActionLoggerCommand.ActionLoggerCommand;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.GUI.ItemListGUI.ItemListGUI;
import jaltetix.itemtracker.GUI.RemoveItem.RemoveItemGUI;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;

import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class ItemGUIHandler implements Listener {
    /**
     * Gives the namespace needed to read the keys that ItemGUI wrote.
     */
    protected static Plugin plugin = ItemTracker.getPlugin();
    @EventHandler
    public void onGUIClick(InventoryClickEvent event){
        Player p = (Player) event.getWhoClicked();
        if (event.getView().getTitle().equals(ChatColor.DARK_RED + "Item Details")){
            event.setCancelled(true);
            // Empty slots return after the click is cancelled.
            if (event.getCurrentItem() == null){
                return;
            }
            ItemStack clickedItem = event.getCurrentItem();
            // raw slot so clicks in the player's own inventory don't match the buttons
            int clickedSlot = event.getRawSlot();
            // Slot 53 is the data pane, so its tags carry this view's tracker ID and location.
            String trackerID = event.getView().getItem(53).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING);
            String lastLocation = event.getView().getItem(53).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "location"), PersistentDataType.STRING);
            // "Location{world=CraftWorld{name=world},x=10.0,y=64.0,z=-5.0,pitch=0.0,yaw=0.0}"
            // becomes "world,10,64,-5", so index 0 is the world and 1–3 are whole-number
            // coordinates.
            lastLocation = lastLocation.replace("Location{world=CraftWorld{name=","").replace("}","").replace("x=","").replace(",y=",",").replace(",z=",",").replace(",pitch=0.0","").replace(",yaw=0.0","").replace("}","").replace(".0","");
            switch (clickedSlot){

                case 0:
                    // Read from the back arrow's persistent data, where ItemGUI stored the list
                    // page.
                    int page = clickedItem.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "page"), PersistentDataType.INTEGER);
                    p.closeInventory();
                    // The owner's UUID string is looked up from the tracker ID so the list shows
                    // that owner's items.
                    new ItemListGUI(UUID.fromString(TrackerDB.getOwnerFromTrackerID(trackerID)), page, p);
                    break;


                case 4:

                    p.closeInventory();

                    // Slot 22 holds the tracked item that ItemGUI decoded, handed to the removal
                    // screen.
                    ItemStack item = event.getView().getItem(22);

                    new RemoveItemGUI(trackerID, item, p);

                    break;

                case 20:

                    TextComponent message = new TextComponent("Click to copy the item's tracker ID to your clipboard.");
                    message.setColor(net.md_5.bungee.api.ChatColor.GREEN);
                    message.setBold(true);
                    // SUGGEST_COMMAND puts the ID into the player's chat input when the message is
                    // clicked, so it can be copied.
                    message.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, trackerID));
                    p.spigot().sendMessage(message);
                    p.closeInventory();
                    break;

                case 32:
                    String[] loc = lastLocation.split(",");
                    int x,y,z;
                    String world;
                    try{
                        // A coordinate with a fraction such as 10.5 keeps its decimal, so parsing
                        // throws and the error message is sent.
                        x = Integer.parseInt(loc[1]);
                        y = Integer.parseInt(loc[2]);
                        z = Integer.parseInt(loc[3]);
                        world = loc[0];
                    } catch (NumberFormatException e) {
                        p.sendMessage(Chat.color(Messages.getMessages().getString("Prefix")) + ChatColor.RED + " Error: Could not parse location.");
                        return;
                    }

                    // The permission check comes after parsing; a player without it gets no
                    // message and the view stays open.
                    if (p.hasPermission("itemtracker.admin") || p.isOp()){
                        p.teleport(new Location(Bukkit.getWorld(world), x, y, z));
                        p.sendMessage(Chat.color(Messages.getMessages().getString("Prefix")) + ChatColor.GREEN + " Teleported to item's location.");
                        p.closeInventory();
                    }else{
                        return;
                    }
                    break;

                case 40:
                    if (event.getWhoClicked().hasPermission("itemtracker.admin") || event.getWhoClicked().isOp() || event.getWhoClicked().hasPermission("itemtracker.actionlog")){
                        p.closeInventory();
                        // The action log opens at its first page.
                        new ActionLoggerCommand(trackerID, p, 1);
                        break;
                    }
            }
        }
    }
}
