/*
 * Builds a six-row, 54-slot tracker list for one owner and opens it for a viewer, who may be a
 * different player. The constructor creates the empty inventory and schedules a task that draws
 * the frame, decodes each of the owner's tracked items from the database, adds configured lore and
 * places one page of them. It then opens the inventory straight away, so the contents appear once
 * the task runs. The page number and owner are stored on the slot 53 button, which
 * ItemListGUIHandler reads to handle clicks and to rebuild this view.
 */
package jaltetix.itemtracker.GUI.ItemListGUI;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;
import jaltetix.itemtracker.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.io.BukkitObjectInputStream;

public class ItemListGUI {

    /**
     * Both fields are static, so they are read once when the class first loads and are shared by
     * every list.
     */
    private static Plugin plugin = ItemTracker.getPlugin();

    private static YamlConfiguration messages = Messages.getMessages();

    // 6 row inventory gui builder class
    public ItemListGUI(final UUID playerUuid, final int page, final Player viewPlayer) {

        // The title is how ItemListGUIHandler recognizes this view, so the two strings must stay
        // equal.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "Item Tracker");

        // The database reads and item decoding run on the main thread's next tick, since
        // inventories are not thread-safe. The inventory opens at once below and fills in when
        // this task finishes.
        new BukkitRunnable() {
            @Override
            public void run() {

                ItemStack filler = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
                ItemMeta fillermeta = filler.getItemMeta();
                fillermeta.setDisplayName(" ");
                filler.setItemMeta(fillermeta);

                ItemStack refresh = new ItemStack(Material.NETHER_STAR);
                ItemMeta refreshmeta = refresh.getItemMeta();
                refreshmeta.setDisplayName(ChatColor.GREEN + "Refresh");
                refresh.setItemMeta(refreshmeta);

                // This loop covers row 0 and slot 9, and the calls below fill the other edge
                // slots. That leaves 45, 49 and 53 for buttons and the 28 interior slots 10-16,
                // 19-25, 28-34 and 37-43 empty for items.
                for (int i = 0; i < 10; i++) {
                    gui.setItem(i, filler);
                }

                gui.setItem(17, filler);
                gui.setItem(18, filler);
                gui.setItem(26, filler);
                gui.setItem(27, filler);
                gui.setItem(35, filler);
                gui.setItem(36, filler);
                gui.setItem(44, filler);

                gui.setItem(46, filler);
                gui.setItem(47, filler);
                gui.setItem(48, filler);
                gui.setItem(50, filler);
                gui.setItem(51, filler);
                gui.setItem(52, filler);

                gui.setItem(49, refresh);

                ArrayList<ItemStack> items = new ArrayList<>();

                // Each id returned for the owner is then looked up with its own getDataByTrackerId
                // call, so a list costs one call plus one per tracker.
                List<String> list = TrackerDB.getTrackerIdsByUuid(playerUuid.toString());

                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> data = TrackerDB.getDataByTrackerId(list.get(i));
                    try {
                        // The stored itemdata is Base64 text of a Bukkit-serialized ItemStack;
                        // decoding rebuilds the item with its own meta, whose lore setLore below
                        // replaces entirely.
                        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(data.get("itemdata").toString()));
                        BukkitObjectInputStream bois = new BukkitObjectInputStream(bais);
                        ItemStack item = (ItemStack) bois.readObject();
                        ItemMeta itemmeta = item.getItemMeta();
                        List<String> lore = new ArrayList<>();
                        // The blank first line separates the item's name from the tracker lines;
                        // each configured line is then filled in and passed through Chat.color.
                        lore.add(" ");
                        for(String s : messages.getStringList("Item-Tracker-Lore")) {
                            // Removing the text tracker leaves just the number, e.g. tracker12
                            // becomes 12.
                            s = s.replace("%trackerid%", data.get("tracker_id").toString().replace("tracker", ""));
                            // The replace chain runs over the whole lore line after substitution
                            // and turns a Location string into plain coordinates, e.g.
                            // Location{world=CraftWorld{name=world},x=10.0,y=64.0,z=-5.0,pitch=0.0,yaw=0.0}
                            // becomes world 10, 64, -5.
                            s = s.replace("%lastlocation%", data.get("last_location").toString()).replace("Location{world=CraftWorld{name=", "").replace("},x=", " ").replace(",y=", ", ").replace(",z=", ", ").replace(",pitch=0.0", "").replace(",yaw=0.0", "").replace("}", "").replace(".0", "");
                            s = s.replace("%lastholder%", data.get("last_holder").toString());
                            s = s.replace("%status%", data.get("status").toString());
                            lore.add(Chat.color(s));
                        }
                        itemmeta.setLore(lore);
                        item.setItemMeta(itemmeta);
                        items.add(item);

                    } catch (IOException | ClassNotFoundException e) {
                        // A decode failure ends the whole task here, so the page buttons and items
                        // are never placed; with slot 53 empty, the handler then ignores every
                        // click in this view.
                        return;
                    }
                }

                // With 28 items per page, one for each interior slot, the arrow is green only when
                // page - 1 is a valid page for the decoded list.
                if (Utils.isPageValid(items, page - 1, 28)) {

                    ItemStack beforepage = new ItemStack(Material.ARROW);
                    ItemMeta beforepagemeta = beforepage.getItemMeta();

                    beforepagemeta.setDisplayName(ChatColor.GREEN + "Previous Page");
                    beforepage.setItemMeta(beforepagemeta);

                    gui.setItem(45, beforepage);

                } else {

                    ItemStack beforepage = new ItemStack(Material.BARRIER);
                    ItemMeta beforepagemeta = beforepage.getItemMeta();

                    beforepagemeta.setDisplayName(ChatColor.RED + "Previous Page");
                    beforepage.setItemMeta(beforepagemeta);

                    gui.setItem(45, beforepage);

                }

                if (Utils.isPageValid(items, page + 1, 28)) {

                    ItemStack afterpage = new ItemStack(Material.ARROW);
                    ItemMeta afterpagemeta = afterpage.getItemMeta();

                    afterpagemeta.setDisplayName(ChatColor.GREEN + "Next Page");
                    // Slot 53 always carries the current page and the list's owner, whether it
                    // holds the arrow or the barrier. The click handler reads them from here for
                    // every click, including refresh.
                    afterpagemeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "page"), PersistentDataType.INTEGER, page);
                    afterpagemeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING, playerUuid.toString());
                    afterpage.setItemMeta(afterpagemeta);

                    gui.setItem(53, afterpage);

                } else {

                    ItemStack afterpage = new ItemStack(Material.BARRIER);
                    ItemMeta afterpagemeta = afterpage.getItemMeta();

                    afterpagemeta.setDisplayName(ChatColor.RED + "Next Page");
                    afterpagemeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "page"), PersistentDataType.INTEGER, page);
                    afterpagemeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING, playerUuid.toString());
                    afterpage.setItemMeta(afterpagemeta);

                    gui.setItem(53, afterpage);

                }

                // addItem puts each item in the first empty slot, and because every edge slot is
                // already filled, the page lands in the interior slots in order.
                for(ItemStack item : Utils.getItemsInPage(items,page,28)) {
                    gui.addItem(item);
                }

            }
        }.runTask(plugin);

        viewPlayer.openInventory(gui);

    }

}
