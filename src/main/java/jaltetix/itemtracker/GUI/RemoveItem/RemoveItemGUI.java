/*
 * Opens a nine-slot confirmation menu for removing one tracker, with Deny in slot 1, the tracked
 * item shown in slot 4 and Confirm in slot 7.
 */
package jaltetix.itemtracker.GUI.RemoveItem;

import jaltetix.itemtracker.ItemTracker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class RemoveItemGUI {

    protected static Plugin plugin = ItemTracker.getPlugin();

    public RemoveItemGUI(String trackerID, ItemStack item, Player p) {

        // RemoveItemGUIHandler matches this title exactly.
        Inventory gui = Bukkit.getServer().createInventory(null, 9, ChatColor.RED + "Are you sure?");

        ItemStack deny = new ItemStack(Material.RED_TERRACOTTA);
        ItemMeta denyMeta = deny.getItemMeta();
        denyMeta.setDisplayName(ChatColor.RED + "Deny");
        // The tracker id on the Deny button is what RemoveItemGUIHandler uses to recognize this
        // menu and to read which tracker to act on, for both buttons.
        denyMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING, trackerID);
        deny.setItemMeta(denyMeta);

        ItemStack confirm = new ItemStack(Material.LIME_TERRACOTTA);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.GREEN + "Confirm");
        denyMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "tracker_id"), PersistentDataType.STRING, trackerID);
        confirm.setItemMeta(confirmMeta);

        gui.setItem(1, deny);
        gui.setItem(7, confirm);
        // The item is shown exactly as passed in, with no extra marking.
        gui.setItem(4, item);

        p.openInventory(gui);

    }

}
