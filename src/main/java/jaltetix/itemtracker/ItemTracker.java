/*
 * Plugin entry point. onEnable saves the default config, loads the messages, connects and creates
 * tables for TrackerDB, BlockDB and ActionLogger in that order, registers six listeners and the
 * itemtracker executor, and then calls Utils.enableMessages. onDisable closes the three databases.
 * getPlugin hands out the instance that other classes cache in their static fields.
 */
package jaltetix.itemtracker;

import jaltetix.itemtracker.Command.ItemTrackerCommand.ItemTrackerCommand;
import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.BlockDB;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.EventHandlers.BlockEventHandlers;
import jaltetix.itemtracker.EventHandlers.EventHandlers;
import jaltetix.itemtracker.GUI.ItemDetailsGUI.ItemGUIHandler;
import jaltetix.itemtracker.GUI.ItemListGUI.ItemListGUIHandler;
import jaltetix.itemtracker.GUI.RemoveItem.RemoveItemGUIHandler;
import jaltetix.itemtracker.Items.TrackerAdderHandler;
import jaltetix.itemtracker.Utils.Messages;
import jaltetix.itemtracker.Utils.Utils;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemTracker extends JavaPlugin {
	
	/**
	 * Null until onEnable runs. Classes such as BlockDB and ItemTrackerCommand read it when they
	 * load.
	 */
	private static ItemTracker plugin;
	
	@Override
	public void onEnable() {
		// The other classes read this in their static fields, so it is set before any of them
		// loads.
		plugin = this;
		saveDefaultConfig();
		Messages.loadDefaultMessages();
		// Each connect must come before its createTable, which runs its statement on the
		// connection that connect just opened.
		TrackerDB.connect();
		TrackerDB.createTable();
		BlockDB.connect();
		BlockDB.createTable();
		ActionLogger.connect();
		ActionLogger.createTable();
		
		PluginManager pluginManager = getServer().getPluginManager();
		pluginManager.registerEvents(new EventHandlers(), this);
		pluginManager.registerEvents(new BlockEventHandlers(), this);
		pluginManager.registerEvents(new TrackerAdderHandler(), this);
		pluginManager.registerEvents(new ItemListGUIHandler(), this);
		pluginManager.registerEvents(new ItemGUIHandler(), this);
		pluginManager.registerEvents(new RemoveItemGUIHandler(), this);
		getCommand("itemtracker").setExecutor(new ItemTrackerCommand());
		
		Utils.enableMessages();
	}
	
	@Override
	public void onDisable() {
		// Each close shuts that database's connection and its pool.
		TrackerDB.closeConnection();
		BlockDB.closeConnection();
		ActionLogger.closeConnection();
	}
	
	public static ItemTracker getPlugin() {
		return plugin;
	}
}
