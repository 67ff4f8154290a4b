/*
 * Turns a swap-with-cursor click into "attach a tracker" when the cursor item is the configured
 * material and carries a "TrackerAdder" string tag; the clicked slot's item is the one tracked.
 * The handler cancels the click and then checks the item in order: permission, not air, the block
 * rules, a stack of one, the per-player limit permissions, and no existing tag. If all checks
 * pass, it writes a random tracker ID under the key shared with Utils and may append an owner lore
 * line. It then uses up one adder item and stores the Base64-serialized item through TrackerDB.
 * Each rejection after the permission check, and the success path, write a cooldown expiry for the
 * player's UUID.
 */
package jaltetix.itemtracker.Items;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class TrackerAdderHandler implements Listener{

	protected Plugin plugin = ItemTracker.getPlugin();
	protected FileConfiguration config = plugin.getConfig();
	protected List<String> allowedBlocks = config.getStringList("Allowed-Blocks");
	/**
	 * Entries drop out of the cache "Command-Cooldown" seconds after they are written, whatever
	 * expiry time is stored in them.
	 */
	protected Cache<UUID, Long> cooldown = CacheBuilder.newBuilder().expireAfterWrite(config.getInt("Command-Cooldown"), TimeUnit.SECONDS).build();
	/**
	 * Same setting in milliseconds, added to the current time when stored: 5 becomes 5000.
	 */
	protected Long cooldowntime = config.getInt("Command-Cooldown")*1000L;
	
	@EventHandler
	public void onTrackerAdd(InventoryClickEvent e) {
		if (e.getAction() == InventoryAction.SWAP_WITH_CURSOR) {
			if (e.getCursor() == null) {
				return;
			}
			// Material.valueOf needs the configured name to match a Material constant exactly, or
			// it throws.
			if (e.getCursor().getType() != Material.valueOf(config.getString("Item-Material"))) {
				return;
			}
			if (e.getCursor().getItemMeta() == null) {
				return;
			}
			// The key is namespaced to this plugin, so only items tagged by it under
			// "TrackerAdder" act as adders.
			if (e.getCursor().getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "TrackerAdder"), PersistentDataType.STRING)) {
				// Cancelling keeps the cursor and slot items where they are, so the edits below
				// change both stacks in place.
				e.setCancelled(true);
		          if (!e.getWhoClicked().hasPermission("itemtracker.use")) {
		        	  e.getWhoClicked().sendMessage(Chat.configMessage("No-Permission-Use"));
		        	  return;
		          }
		          Player player = (Player) e.getWhoClicked();
		          ItemStack itemtotrack = e.getCurrentItem();
		          ItemMeta itemmeta = itemtotrack.getItemMeta();
		          if (itemtotrack.getType() == Material.AIR) {
		        	  player.sendMessage(Chat.configMessage("No-Item-In-Hand"));
		        	  cooldown.put(player.getUniqueId(), System.currentTimeMillis() + cooldowntime);
		        	  return;
		          }
		          if (config.getBoolean("Block-Tracking")) {
					// Uses allowedBlocks to determine if block is allowed.
		        	  if (itemtotrack.getType().isBlock()) {
		        		  boolean isallowed = false;
		        		  for (String block : allowedBlocks) {
		        			  // The match ignores case, so a config entry "chest" allows CHEST.
		        			  if (itemtotrack.getType().toString().equalsIgnoreCase(block)) {
		        				  isallowed = true;
		        				  break;
		        			  }
		        		  }
		        		  if (!isallowed) {
		        			  player.sendMessage(Chat.configMessage("Invalid-Type"));
			        		  cooldown.put(player.getUniqueId(), System.currentTimeMillis() + cooldowntime);
		        			  return;
		        		  }
		        	  }
		          } else {
		        	  // Blocks are not trackable
		        	  if (itemtotrack.getType().isBlock()) {
		        		  player.sendMessage(Chat.configMessage("Invalid-Type"));
		        		  cooldown.put(player.getUniqueId(), System.currentTimeMillis() + cooldowntime);
		        		  return;
		        	  }
		          }
		          if (itemtotrack.getAmount() > 1) {
		        	  player.sendMessage(Chat.configMessage("No-Multiple-Item"));
		        	  cooldown.put(player.getUniqueId(), System.currentTimeMillis() + cooldowntime);
		        	  return;
		          }
		          // Per-player tracker limits come from itemtracker.limit.<n> permissions.
		          for (PermissionAttachmentInfo permission : player.getEffectivePermissions()) {
		        	  if (permission.getPermission().startsWith("itemtracker.limit") && permission.getValue()) {
		        		  int limit = Integer.parseInt(permission.getPermission().replace("itemtracker.limit.", ""));
				          if (TrackerDB.getTrackerCount(player) >= limit) {
				        	  player.sendMessage(Chat.configMessage("Max-Tracker-Per-Player"));
				        	  cooldown.put(player.getUniqueId(), System.currentTimeMillis() + cooldowntime);
				        	  return;
				          }
		        	  }
		          }
		          
		          // Uses the same key the new ID is written under, so an item can carry one
		          // tracker at most.
		          if (itemtotrack.getItemMeta() != null && itemtotrack.getItemMeta().getPersistentDataContainer().has(Utils.trackernamespacedkey, PersistentDataType.STRING)) {
		        	  player.sendMessage(Chat.configMessage("Item-Already-Tracked"));
		        	  cooldown.put(player.getUniqueId(), System.currentTimeMillis() + cooldowntime);
		        	  return;
		          }
		          // Random UUID text followed by "tracker", for example 36 characters plus 7.
		          String trackerID = UUID.randomUUID().toString() + "tracker";
		          itemmeta.getPersistentDataContainer().set(Utils.trackernamespacedkey, PersistentDataType.STRING, trackerID);
		          if (config.getBoolean("Lore")) {
		        	  // getLore is null when the item has no lore, so a new list is started.
		        	  // Otherwise the line goes after the existing lines.
		        	  if (itemmeta.getLore() == null) {
		        		  List<String> lore = new ArrayList<>();
		        		  lore.add(Chat.configMessage("Item-Lore").replace("%owner%", player.getName()));
		        		  itemmeta.setLore(lore);
		        	  } else {
			        	  List<String> lore = itemmeta.getLore();
			        	  lore.add(Chat.configMessage("Item-Lore").replace("%owner%", player.getName()));
			        	  itemmeta.setLore(lore);
		        	  }
		          }
		          // getItemMeta hands back a copy, so the changed tag and lore reach the item only
		          // once the meta is set again.
		          itemtotrack.setItemMeta(itemmeta);
		          
		          player.sendMessage(Chat.configMessage("Item-Tracker-Added"));
		          // Uses up exactly one adder from the cursor stack.
		          e.getCursor().setAmount(e.getCursor().getAmount()-1);
		          // Serialize the tracked item and store it in the database.
		          try {
		        	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        	  BukkitObjectOutputStream boos = new BukkitObjectOutputStream(baos);
		        	  // Bukkit's object stream writes the ItemStack with its meta, including the
		        	  // new tag, and Base64 turns the bytes into text for the database.
		        	  boos.writeObject(itemtotrack);
		        	  boos.flush();
		        	  String objserialized = Base64.getEncoder().encodeToString(baos.toByteArray());
		        	  TrackerDB.insertData(player.getUniqueId(), trackerID,
		        			  Utils.getRoundLocation(player.getLocation()), player.getName(), objserialized, "Active");
		        	  // The cooldown is written only if serialization succeeds. On an IOException,
		        	  // the tag, lore and cursor change have already been applied.
		        	  cooldown.put(player.getUniqueId(), System.currentTimeMillis()+ cooldowntime);
		          } catch (IOException ee) {
		        	  ee.printStackTrace();
		          }
			}
		}
	}
}
