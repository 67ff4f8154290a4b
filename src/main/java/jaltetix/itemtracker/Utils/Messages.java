/*
 * Holds messages.yml from the plugin data folder, loaded once when the class initialises and
 * shared through getMessages, which Chat reads for every message. loadDefaultMessages creates the
 * file if it is absent and registers a default for each message key, plus a four-line lore list.
 * It then saves with copyDefaults so missing keys are written to disk while values already in the
 * file stay. Failures while creating or saving the file are caught and ignored.
 */
package jaltetix.itemtracker.Utils;

import jaltetix.itemtracker.ItemTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public class Messages {
	
	private static ItemTracker plugin = ItemTracker.getPlugin();
	private static File messagefile = new File(plugin.getDataFolder(), "messages.yml");
	/**
	 * Loaded during class initialisation, which can be before loadDefaultMessages creates the
	 * file. A missing file yields an empty configuration that the defaults then fill.
	 */
	private static YamlConfiguration messageconfig = YamlConfiguration.loadConfiguration(messagefile);
	
	public static void loadDefaultMessages() {
		if (!messagefile.exists()) {
			try {
				messagefile.createNewFile();
			} catch (IOException e) {
				
			}
		}
		
		// addDefault does not overwrite a value already read from the file, so edited messages
		// survive restarts.
		messageconfig.addDefault("Prefix", "&8[&eItemTracker&8]");
		messageconfig.addDefault("No-Permission", "&cYou do not have permission to use this command.");
		messageconfig.addDefault("No-Permission-Use", "&cYou do not have permission to use this item.");
		messageconfig.addDefault("No-Tracker-Found-On-Item", "&cThis item is not tracked.");
		messageconfig.addDefault("No-Multiple-Item", "&cYou can only track one item at a time.");
		messageconfig.addDefault("No-Item-In-Hand", "&cYou must be holding an item.");
		messageconfig.addDefault("Command-Cooldown", "&cYou must wait before using this command again.");
		messageconfig.addDefault("Click-Cooldown", "&cYou must wait before clicking again.");
		messageconfig.addDefault("Max-Tracker-Per-Player", "&cYou have reached the maximum number of trackers you can have.");
		messageconfig.addDefault("Item-Tracker-Added", "&aYou have added a tracker to this item.");
		messageconfig.addDefault("Item-Tracker-Removed", "&aYou have removed a tracker from this item.");
		messageconfig.addDefault("Item-Already-Tracked", "&cThis item is already being tracked.");
		messageconfig.addDefault("Tracker-Removed", "&aYou have stopped tracking this item.");
		messageconfig.addDefault("Item-Lore", "&aThis item is owned by %owner%.");
		messageconfig.addDefault("Not-The-Owner", "&cYou are not the owner of the tracker.");
		messageconfig.addDefault("Player-Not-Found", "&cCouldn't find the player.");
		messageconfig.addDefault("View-Others", "&dYou are viewing %player%'s tracker list.");
		messageconfig.addDefault("Invalid-Type", "&cYou can't track this type of item.");
		messageconfig.addDefault("Invalid-Tracking-Method", "&cYou can't track this item with this method.");
		messageconfig.addDefault("Player-Inventory-Full", "&cThe player's inventory is full.");
		messageconfig.addDefault("Item-Given", "&aYou have given the tracking item to %player%.");
		// This default is a list of lines rather than one string, with a placeholder in each line.
		List<String> lore = new ArrayList<>();
		lore.add("&fTrackerID: &e%trackerid%");
		lore.add("&fLast Location: &e%lastlocation%");
		lore.add("&fLast Holder: &e%lastholder%");
		lore.add("&fStatus: &e%status%");
		messageconfig.addDefault("Item-Tracker-Lore", lore);
		
		// Without this, save would write only keys already present and leave the defaults out of
		// the file.
		messageconfig.options().copyDefaults(true);
		try {
			messageconfig.save(messagefile);
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Returns the one shared instance. Nothing here re-reads the file after class initialisation.
	 */
	public static YamlConfiguration getMessages() {
		return messageconfig;
	}
}
