/*
 * Holds the plugin handle and the "tracker" key that tags tracked items, used by
 * TrackerAdderHandler both to write the ID and to spot items that already have one. The class also
 * prints a startup banner, reads the tag from item meta, reduces a location to its block, and
 * splits item lists into one-based pages of a given size.
 */
package jaltetix.itemtracker.Utils;

import jaltetix.itemtracker.ItemTracker;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class Utils {
	
	private static Plugin plugin = ItemTracker.getPlugin();
	/**
	 * Changing the key name would make items tagged under the old name read as untracked.
	 */
	public static NamespacedKey trackernamespacedkey = new NamespacedKey(plugin, "tracker");
	
	public static void enableMessages() {
		// The banner is skipped unless "Enable-Startup-Messages" is true.
		if (!plugin.getConfig().getBoolean("Enable-Startup-Messages")) return;
		plugin.getLogger().info("####################################################################################################");
		plugin.getLogger().info("#                     _____ _               _____              _                                   #");
		plugin.getLogger().info("#                    |_   _| |             |_   _|            | |              _                   #");
		plugin.getLogger().info("#                      | | | |_ ___ _ __ ___ | |_ __ __ _  ___| | _____ _ __ _| |_                 #");
		plugin.getLogger().info("#                      | | | __/ _ | '_ ` _ b| | '__/ _` |/ __| |/ / _ | '__|_   _|                #".replace("b", "\\"));
		plugin.getLogger().info("#                     _| |_| | | __| | | | | | | | | (_| | (__|   |  __| |    |_|                  #");
		plugin.getLogger().info("#                     a___ba___a___|_| |_| |_a_|_|  a__,_|a___|_|a_a___|_|                         #".replace("a", "\\").replace("b", "/"));
		plugin.getLogger().info("#                                                                                                  #");
		plugin.getLogger().info("# Developer's Discord: PluginDev#0000 || Support: https://support.example/plugindev                 #");
		plugin.getLogger().info("###################################################################################################");
	}
	
	/**
	 * meta must be non-null. Callers check getItemMeta first.
	 */
	public static boolean hastracker(ItemMeta meta) {
		return meta.getPersistentDataContainer().has(trackernamespacedkey, PersistentDataType.STRING);
	}
	
	public static String getTrackerID(ItemMeta meta) {
		// The container's get returns null when the item has no tracker tag.
		return meta.getPersistentDataContainer().get(trackernamespacedkey, PersistentDataType.STRING);
	}
	
	public static String getRoundLocation(Location location) {
		// The block's location has whole-number coordinates, so x 10.7 becomes 10.0 and x -0.3
		// becomes -1.0, and the string also names the world.
		return location.getBlock().getLocation().toString();
	}
	
	public static List<ItemStack> getItemsInPage(List<ItemStack> itemstack, int page, int spaceininv){
		// Pages start at 1. Page 2 with 45 slots covers indices 45 to 89.
		int upperBound = page * spaceininv;
		int lowerBound = upperBound - spaceininv;
		
		List<ItemStack> itemsinpage = new ArrayList<>();
		for(int i = lowerBound; i < upperBound; i ++) {
			try {
				// The loop stops at the first index past the end of the list. Page 0 starts at a
				// negative index, so get throws at once and the page comes back empty.
				itemsinpage.add(itemstack.get(i));
			} catch (IndexOutOfBoundsException ex) {
				break;
			}
		}
		return itemsinpage;
	}
	
	public static boolean isPageValid(List<ItemStack> itemstack, int page, int spaceininv) {
		if (page <=0) {
			return false;
		}
		int upperBound = page * spaceininv;
		int lowerBound = upperBound - spaceininv;
		
		// A page is valid when its first index exists. With 45 items and 45 slots, page 2 starts
		// at 45, and 45 is not greater than 45, so it is invalid.
		return itemstack.size() > lowerBound;
	}

}
