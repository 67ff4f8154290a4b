/*
 * Shows a player one page of a tracker's action log in chat. The rows come from
 * ActionLogger.getActionData on an async Bukkit task and are reversed, then sliced ten per page.
 * Each entry's location is parsed into a clickable teleport command. The footer has previous and
 * next buttons that re-run the same /itemtracker actionlog command with the page number shifted by
 * one. The Action-Log flag is read once, when the class loads.
 */
package jaltetix.itemtracker.Command.ActionLoggerCommand;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.ItemTracker;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ActionLoggerCommand {
    private static Plugin plugin = ItemTracker.getPlugin();
    private static boolean isEnabled = plugin.getConfig().getBoolean("Action-Log");

    /**
     * page is 1-based. The database query and all message sending happen inside the async task, so
     * the constructor returns before anything is shown.
     */
    public ActionLoggerCommand(String trackerID, Player p, int page) {
        if (!isEnabled) {
            p.sendMessage(Chat.color(Messages.getMessages().getString("Prefix")) + Chat.color(" &cAction logging is disabled"));
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                // Entries are shown in reverse of the query's row order.
                ArrayList<Map<String, Object>> log = ActionLogger.getActionData(trackerID);
                Collections.reverse(log);

                // An empty result covers both a tracker with no rows and a query that failed,
                // since getActionData returns an empty list on SQLException.
                int logsize = log.size();

                if (logsize == 0) {
                    p.sendMessage(Chat.color(Messages.getMessages().getString("Prefix")) + Chat.color(" &cNo logs found for this tracker"));
                    return;
                }

                // Dividing by 10.0 forces floating-point division so ceil rounds up, e.g. 23 rows
                // give ceil(2.3) = 3 pages.
                int pages = (int) Math.ceil(logsize / 10.0);

                // Page 3 covers indexes 20 up to but not including 30; with 23 rows the loop stops
                // after index 22.
                int upperbound = page * 10;
                int lowerbound = upperbound - 10;

                // Page 0 and negative pages are rejected here too; the previous button on page 1
                // asks for page 0 and lands on this message.
                if (page > pages || page < 1) {
                    p.sendMessage(Chat.color("&cPage " + page + " does not exist"));
                    return;
                }

                p.sendMessage(Chat.color("&6Page " + page + "&7/&6" + pages));

                ComponentBuilder messages = new ComponentBuilder("");
                for (int i = lowerbound; i < upperbound; i++) {
                    if (i >= logsize) { // the last page may be only partly filled
                        break;
                    }
                    Map<String, Object> logdata = log.get(i);

                    Timestamp timestamp = (Timestamp) logdata.get("timestamp");

                    // Convert the Timestamp to Instant
                    Instant instant = timestamp.toInstant();

                    // Calculate the time between 'instant' and 'now'
                    Instant now = Instant.now();
                    Duration duration = Duration.between(instant, now);

                    // Get the duration in seconds
                    long seconds = duration.getSeconds();

                    // Convert the duration to a readable format
                    String ago;
                    // Each unit is the whole-number floor of the elapsed seconds, e.g. 3700
                    // seconds gives 3700 / 3600 = 1, shown as "1/h ago".
                    if (seconds < 60) {
                        ago = seconds + "/s ago";
                    } else if (seconds < 3600) {
                        long minutes = seconds / 60;
                        ago = minutes + "/m ago";
                    } else if (seconds < 86400) {
                        long hours = seconds / 3600;
                        ago = hours + "/h ago";
                    } else {
                        long days = seconds / 86400;
                        ago = days + "/d ago";
                    }

                    String action = (String) logdata.get("action");
                    String playername = (String) logdata.get("involvedplayer");
                    // The stored location has the form "world,x,y,z" as written by ActionLogger.
                    // After the commas become spaces, "world,10,64,-6" splits into the world name
                    // and the three block coordinates.
                    String loc = logdata.get("location").toString().replace(",", " ");

                    String world = loc.split(" ")[0];
                    // The three default Bukkit world folder names are mapped to the dimension ids
                    // that /execute in expects; any other world name is passed through unchanged.
                    if (world.equals("world")) {
                        world = "overworld";
                    } else if (world.equals("world_nether")) {
                        world = "the_nether";
                    } else if (world.equals("world_the_end")) {
                        world = "the_end";
                    }

                    String x = loc.split(" ")[1];
                    String y = loc.split(" ")[2];
                    String z = loc.split(" ")[3];

                    TextComponent logText = new TextComponent(Chat.color("&7" + ago + " | &f" + action + "&7 by &f" + playername + "\n"));
                    logText.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[] {new TextComponent(Chat.color("&7Click to teleport to this location"))}));
                    // The click runs the command as the viewing player, so the teleport target is
                    // the viewer's own name.
                    logText.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/execute in " + world + " run tp " + p.getName() + " " + x + " " + y + " " + z));
                    messages.append(logText);
                }

                p.sendMessage(Chat.color("&7&m                              &d Action Logs &7&m                              "));
                p.spigot().sendMessage(messages.create());
                p.sendMessage(Chat.color("&7&m                                                                             "));
                TextComponent prev = new TextComponent(Chat.color("&7❮ &dPrevious Page"));
                prev.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/itemtracker actionlog " + trackerID + " " + (page - 1)));
                prev.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[] {new TextComponent(Chat.color("&7Click to view previous page"))}));

                TextComponent next = new TextComponent(Chat.color("&dNext Page &7❯"));
                next.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/itemtracker actionlog " + trackerID + " " + (page + 1)));
                next.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[] {new TextComponent(Chat.color("&7Click to view next page"))}));

                TextComponent spacer = new TextComponent(Chat.color("  &7|  "));
                TextComponent space = new TextComponent(Chat.color("&a                 "));

                // The leading run of spaces pushes the navigation buttons toward the middle of the
                // chat line.
                p.spigot().sendMessage(new BaseComponent[] {space, prev, spacer, next});
            }
        }.runTaskAsynchronously(plugin);
    }
}
