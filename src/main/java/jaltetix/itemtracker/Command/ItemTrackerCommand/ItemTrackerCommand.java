/*
 * Handles the /itemtracker subcommands for players. It lowercases the first argument, checks
 * permissions, then does one of four things: opens an ItemListGUI, builds and hands out a tagged
 * adder item, parses a page number for ActionLoggerCommand, or strips the tracker from the held
 * item and deletes its TrackerDB and ActionLogger rows. Refusals that have a configured reason go
 * through answer, which sends the message and returns true so that no usage line follows.
 * Non-player senders, missing arguments and unknown subcommands return false instead.
 */
package jaltetix.itemtracker.Command.ItemTrackerCommand;

import jaltetix.itemtracker.Command.ActionLoggerCommand.ActionLoggerCommand;
import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.GUI.ItemListGUI.ItemListGUI;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;
import jaltetix.itemtracker.Utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * /itemtracker list [player], give &lt;player&gt;, actionlog &lt;trackerID&gt; [page] and remove. Returning
 * false makes the server answer with the usage from plugin.yml.
 */
public class ItemTrackerCommand implements CommandExecutor {
    /**
     * Read once when the class loads. ItemTracker.onEnable sets the plugin before it creates this
     * executor, so the value is already there by then.
     */
    private static Plugin plugin = ItemTracker.getPlugin();

    /**
     * Sends the message for key and ends the command as handled.
     */
    private static boolean answer(Player p, String key) {
        p.sendMessage(Chat.configMessage(key));
        return true;
    }

    /**
     * Admin rights come from either the itemtracker.admin permission or operator status. Giving
     * adders, listing another player's items and removing someone else's tracker all require them.
     */
    private static boolean isAdmin(Player p) {
        return p.hasPermission("itemtracker.admin") || p.isOp();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A sender that is not a player has no inventory or GUI to work with. Like a bare
        // /itemtracker with no arguments, it gets the usage from plugin.yml.
        if (!(sender instanceof Player) || args.length == 0) {
            return false;
        }
        Player p = (Player) sender;
        // Only the subcommand is lowercased, so LIST and list reach the same branch.
        switch (args[0].toLowerCase()) {
            case "list":
                // With no name, players see their own list and need only itemtracker.use. Any
                // second argument switches to the admin-only path for another player.
                if (args.length == 1) {
                    if (!p.hasPermission("itemtracker.use")) {
                        return answer(p, "No-Permission");
                    }
                    // Passes the owner's UUID, page 1 and the viewer. Here the owner and the
                    // viewer are the same player.
                    new ItemListGUI(p.getUniqueId(), 1, p);
                    return true;
                }
                if (!isAdmin(p)) {
                    return answer(p, "No-Permission");
                }
                // Bukkit.getPlayer only finds online players, so an offline owner's list cannot be
                // opened this way and the answer is Player-Not-Found.
                Player owner = Bukkit.getPlayer(args[1]);
                if (owner == null) {
                    return answer(p, "Player-Not-Found");
                }
                p.sendMessage(Chat.configMessage("View-Others").replace("%player%", owner.getName()));
                // The list is built for the other player's UUID but opened for the admin p.
                new ItemListGUI(owner.getUniqueId(), 1, p);
                return true;

            case "give":
                if (args.length < 2) {
                    return false;
                }
                if (!isAdmin(p)) {
                    return answer(p, "No-Permission");
                }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    return answer(p, "Player-Not-Found");
                }
                // firstEmpty is -1 when no storage slot is free. Whatever addItem cannot place is
                // not handled below, so a full inventory is refused before the adder is built.
                if (target.getInventory().firstEmpty() == -1) {
                    return answer(p, "Player-Inventory-Full");
                }
                // TrackerAdderHandler knows the adder by its material and this key.
                ItemStack adder = new ItemStack(Material.valueOf(plugin.getConfig().getString("Item-Material")));
                ItemMeta addermeta = adder.getItemMeta();
                addermeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "TrackerAdder"), PersistentDataType.STRING, "TrackerAdder");
                adder.setItemMeta(addermeta);
                // A stack made from only a Material holds one item, so exactly one adder is handed
                // out.
                target.getInventory().addItem(adder);
                p.sendMessage(Chat.configMessage("Item-Given").replace("%player%", target.getName()));
                return true;

            case "actionlog":
                if (args.length < 2) {
                    return false;
                }
                // The same check ItemGUI uses for its action-log button.
                if (!(isAdmin(p) || p.hasPermission("itemtracker.actionlog"))) {
                    return answer(p, "No-Permission");
                }
                // Without a third argument the log opens at page 1. Range checks, such as a page
                // that does not exist, happen in ActionLoggerCommand, as the tests show.
                int page = 1;
                if (args.length > 2) {
                    try {
                        page = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        // A non-number such as "two" gets a fixed English error after the
                        // configured prefix. Returning true keeps the usage line from being added.
                        p.sendMessage(Chat.color(Messages.getMessages().getString("Prefix")) + ChatColor.RED + " Error: The page must be a number.");
                        return true;
                    }
                }
                // args[1] is handed on as the tracker id, exactly as typed, without any lookup
                // here.
                new ActionLoggerCommand(args[1], p, page);
                return true;

            case "remove":
                if (!p.hasPermission("itemtracker.use")) {
                    return answer(p, "No-Permission");
                }
                // An empty hand gives an AIR stack, not null, which is why the type is checked.
                ItemStack item = p.getInventory().getItemInMainHand();
                if (item.getType() == Material.AIR) {
                    return answer(p, "No-Item-In-Hand");
                }
                ItemMeta itemmeta = item.getItemMeta();
                if (!Utils.hastracker(itemmeta)) {
                    return answer(p, "No-Tracker-Found-On-Item");
                }
                String trackerID = Utils.getTrackerID(itemmeta);
                // An id with no stored row has no owner to refuse for.
                String ownerUuid = TrackerDB.getOwnerFromTrackerID(trackerID);
                // Refuses only when a stored owner differs and the player is not an admin. For
                // example, Fay holding Gus's sword gets Not-The-Owner, and Gus's row stays.
                if (ownerUuid != null && !ownerUuid.equals(p.getUniqueId().toString()) && !isAdmin(p)) {
                    return answer(p, "Not-The-Owner");
                }
                // getItemMeta returns a copy, so the changed meta must be written back with
                // setItemMeta before the tag is really gone from the item.
                itemmeta.getPersistentDataContainer().remove(Utils.trackernamespacedkey);
                item.setItemMeta(itemmeta);
                // Both the tracker row and the tracker's whole action history are deleted, so
                // neither TrackerDB nor ActionLogger holds this id afterwards.
                TrackerDB.removeData(trackerID);
                ActionLogger.removeActionData(trackerID);
                return answer(p, "Item-Tracker-Removed");

            default:
                return false;
        }
    }
}
