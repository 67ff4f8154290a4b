// Stand-in for the server (stubs/): loads the plug-in from plugin.yml as a server would, and runs a
// console where one player types commands and clicks.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host {
    public final Server server = new Server();
    public final World world = server.createWorld("world");
    public final JavaPlugin plugin;

    /**
     * Reads plugin.yml from the class path, declares its permissions and commands, and builds the
     * main class with its data folder under runFolder/plugins.
     */
    @SuppressWarnings("unchecked")
    public Host(File runFolder) throws ReflectiveOperationException {
        Bukkit.setServer(server);
        Map<String, Object> description = new Yaml().load(Host.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, values) -> server.getPluginManager().addPermission(permission, values.get("default")));
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((command, values) -> commands.put(command, new PluginCommand(String.valueOf(values.get("usage")))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(runFolder, "plugins/" + name), commands);
    }

    public void enable() {
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
        server.getScheduler().cancelTasks();
    }

    public Player join(String name, boolean op) {
        Player player = server.join(name, new Location(world, 0.5, 64, 0.5));
        player.setOp(op);
        return player;
    }

    /**
     * One console line for the player, then every task that falls due: "/command args",
     * "click RAWSLOT", "item MATERIAL [AMOUNT]", "drop SLOT" or "pickup".
     */
    public void run(Player player, String line) {
        String[] words = line.trim().split(" +");
        if (words[0].startsWith("/")) {
            PluginCommand command = plugin.getCommand(words[0].substring(1));
            if (command == null) {
                player.sendMessage("Unknown command.");
            } else {
                command.execute(player, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
            }
        } else if (words[0].equals("click")) {
            click(player, Integer.parseInt(words[1]));
        } else if (words[0].equals("item")) {
            player.getInventory().addItem(new ItemStack(Material.valueOf(words[1].toUpperCase()), words.length > 2 ? Integer.parseInt(words[2]) : 1));
        } else if (words[0].equals("drop")) {
            int slot = Integer.parseInt(words[1]);
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack != null) {
                player.getInventory().setItem(slot, null);
                // This stub never checks whether a listener cancelled the drop, so the stack
                // leaves the inventory either way; on a real server a cancelled
                // PlayerDropItemEvent keeps the item in the player's inventory.
                server.getPluginManager().callEvent(new PlayerDropItemEvent(player, world.dropItemNaturally(player.getLocation(), stack)));
            }
        } else if (words[0].equals("pickup")) {
            for (Entity entity : new ArrayList<>(world.getEntities())) {
                if (entity instanceof Item) {
                    // The pickup also goes ahead whether or not a listener cancels
                    // EntityPickupItemEvent, while a server leaves a cancelled item lying in the
                    // world.
                    server.getPluginManager().callEvent(new EntityPickupItemEvent(player, (Item) entity));
                    world.getEntities().remove(entity);
                    player.getInventory().addItem(((Item) entity).getItemStack());
                }
            }
        } else {
            player.sendMessage("Lines: /command, click <slot>, item <MATERIAL> [amount], drop <slot>, pickup");
        }
        server.getScheduler().runDueTasks();
    }

    /**
     * A left click: picks up, places or swaps with the cursor, unless a listener cancels.
     */
    private void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        ItemStack current = view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        boolean slotFilled = current.getType() != Material.AIR;
        boolean cursorFilled = cursor.getType() != Material.AIR;
        // A slot and a cursor that hold the same material still count as a swap here, and the two
        // stacks trade places; a left click on a server would merge them into one stack instead.
        InventoryAction action = slotFilled ? (cursorFilled ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.PICKUP_ALL)
                : (cursorFilled ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING);
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, action);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            view.setItem(rawSlot, cursor);
            player.setItemOnCursor(current);
        }
    }

    /**
     * What the player was sent since the last report, then the open view and the cursor.
     */
    public String report(Player player) {
        StringBuilder out = new StringBuilder();
        for (String message : player.messages) {
            out.append("> ").append(message).append('\n');
        }
        for (BaseComponent component : player.components) {
            if (component.getClickEvent() != null) {
                out.append("  link \"").append(component.toPlainText().trim()).append("\": ").append(component.getClickEvent().getValue()).append('\n');
            }
        }
        player.messages.clear();
        player.components.clear();
        InventoryView view = player.getOpenInventory();
        out.append("[").append(view.getTitle()).append("]\n");
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            // Glass panes named " " only frame a screen.
            if (item != null && !item.getItemMeta().getDisplayName().equals(" ")) {
                out.append("  ").append(slot).append(": ").append(describe(item)).append('\n');
            }
        }
        if (player.getItemOnCursor().getType() != Material.AIR) {
            out.append("  cursor: ").append(describe(player.getItemOnCursor())).append('\n');
        }
        return out.toString().replaceAll("\u00a7.", "");
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : "");
        if (!meta.getDisplayName().isEmpty()) {
            text += " \"" + meta.getDisplayName() + "\"";
        }
        return meta.getLore() == null ? text : text + " " + meta.getLore();
    }

    /**
     * Loads the plug-in with its data folder under ./run, enables it, joins the operator Steve and
     * reads lines from standard input until it ends; then disables the plug-in.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Host host = new Host(new File("run"));
        host.enable();
        Player player = host.join("Steve", true);
        System.out.println("Steve (op) joined. " + "Lines: /command, click <slot>, item <MATERIAL> [amount], drop <slot>, pickup");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                host.run(player, line);
                System.out.print(host.report(player));
            }
        }
        host.disable();
        System.out.println("Disabled " + host.plugin.getName() + ".");
    }
}
