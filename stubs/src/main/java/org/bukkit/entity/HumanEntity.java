// Stand-in for the Bukkit server API (stubs/): a player's inventory, cursor, open view, permissions and chat.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class HumanEntity extends Entity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private boolean op;
    private ItemStack cursor;
    private InventoryView openView;
    /**
     * Every chat line this player was sent, in order.
     */
    public final List<String> messages = new ArrayList<>();

    public HumanEntity(String name, Location location) {
        super(name, location);
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes());
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /**
     * Only records the view; the server also calls InventoryOpenEvent here and InventoryCloseEvent
     * on close, which this stub never does.
     */
    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(this, inventory);
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    /**
     * With nothing open, the view of the player's own inventory.
     */
    public InventoryView getOpenInventory() {
        // With nothing open, the server's top inventory is the crafting grid, not the player's own
        // slots as here.
        return openView != null ? openView : new InventoryView(this, inventory);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /**
     * Returns nothing and ignores the plugin; the server returns a PermissionAttachment.
     */
    public void addAttachment(Plugin plugin, String name, boolean value) {
        permissions.put(name, value);
    }

    /**
     * An explicit grant first, else the default that plugin.yml declares, else op.
     */
    @Override
    public boolean hasPermission(String name) {
        if (permissions.containsKey(name)) {
            return permissions.get(name);
        }
        switch (String.valueOf(Bukkit.getServer().getPluginManager().getPermissionDefault(name))) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> set = new HashSet<>();
        permissions.forEach((name, value) -> set.add(new PermissionAttachmentInfo(name, value)));
        return set;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }
}
