// Stand-in for the Bukkit server API (stubs/): what a plug-in runs for its command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
