/*
 * Listens for clicks in any view titled Item Tracker and cancels them, so nothing can be taken or
 * moved, then turns the click into a new list or detail view. Page and owner come from the slot 53
 * button that ItemListGUI places. Refresh reopens the same page, the green arrows open the
 * neighbouring page, and items carrying a tracker key open ItemGUI for that id. A one-second
 * per-player cooldown limits every click except refresh.
 */
package jaltetix.itemtracker.GUI.ItemListGUI;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jaltetix.itemtracker.GUI.ItemDetailsGUI.ItemGUI;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class ItemListGUIHandler implements Listener {

    /**
     * Only the presence of a key matters; an entry expires one second after its last put, and the
     * stored time is never read here.
     */
    Cache<UUID,Long> clickcooldown = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.SECONDS).build();

    Plugin plugin = ItemTracker.getPlugin();

    @EventHandler
    public void GUIClickCancelEvent(InventoryClickEvent e) {
        if(e.getView().getTitle().equals(ChatColor.DARK_RED + "Item Tracker")) {

            e.setCancelled(true);

            if(e.getCurrentItem() == null ||  e.getCurrentItem().getType() == Material.LIME_STAINED_GLASS_PANE || e.getCurrentItem().getType() == Material.AIR ) {
                return;
            }

            // Slot 53 holds the page number. Until the fill task has placed it, there is nothing
            // to act on.
            if(e.getView().getItem(53) == null) {
                return;
            }

            // The list may be another player's, so it reopens for the owner kept in slot 53.
            UUID owner = UUID.fromString(e.getView().getItem(53).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "owner"), PersistentDataType.STRING));

            // Refresh is handled before the cooldown check, so it is never throttled; it rebuilds
            // the list from the database at the page held in slot 53.
            if(e.getSlot() == 49) {
                int page = e.getView().getItem(53).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "page"), PersistentDataType.INTEGER);
                e.getView().close();
                new ItemListGUI(owner, page, (Player)e.getWhoClicked());
                return;
            }

            // Operators and holders of itemtracker.admin pass through while on cooldown; everyone
            // else gets the Click-Cooldown message and the click is dropped.
            if(clickcooldown.asMap().containsKey(e.getWhoClicked().getUniqueId()) && !e.getWhoClicked().isOp()) {
                if(!e.getWhoClicked().isOp() && !e.getWhoClicked().hasPermission("itemtracker.admin")) {
                    e.getWhoClicked().sendMessage(Chat.configMessage("Click-Cooldown"));
                    return;
                }
            }

            int page = e.getInventory().getItem(53).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "page"), PersistentDataType.INTEGER);

            if(e.getCurrentItem().getItemMeta() == null) {
                return;
            }



            if(e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "tracker"), PersistentDataType.STRING)) {
                String trackerID = e.getCurrentItem().getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "tracker"), PersistentDataType.STRING);
                e.getView().close();
                new ItemGUI(trackerID, page, (Player)e.getWhoClicked());
            } else {
                // Buttons are matched by both name and material, so the red barrier shown at a
                // page edge never changes the page.
                if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.GREEN + "Previous Page") && e.getCurrentItem().getType() == Material.ARROW) {
                    new ItemListGUI(owner, page - 1, (Player)e.getWhoClicked());
                } else if(e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.GREEN + "Next Page") && e.getCurrentItem().getType() == Material.ARROW) {
                    new ItemListGUI(owner, page + 1, (Player)e.getWhoClicked());
                }
            }

            // Any click that gets past the checks above reaches this line, even one that changed
            // nothing, so it restarts the one-second window.
            clickcooldown.put(e.getWhoClicked().getUniqueId(), System.currentTimeMillis() + 1000);

        }
    }

}
