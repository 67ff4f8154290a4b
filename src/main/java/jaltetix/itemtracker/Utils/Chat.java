/*
 * Turns '&' colour codes into chat colours and builds prefixed messages from keys in messages.yml.
 */
package jaltetix.itemtracker.Utils;

import org.bukkit.ChatColor;

public class Chat {
	
	public static String color(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}
	
	public static String configMessage(String s) {
		return color(Messages.getMessages().getString("Prefix") + " " 
	+ Messages.getMessages().getString(s));
	}
}
