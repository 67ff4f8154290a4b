/*
 * Drives /itemtracker end to end on the PluginHost test server, started with the default config.
 * Each test joins new players, runs commands as text and checks chat lines, open inventories and
 * database rows. host, steve, track, last and actions come from PluginHost. steve plays the admin
 * wherever one is needed, and the other players have only default rights unless a test changes
 * them.
 */
package jaltetix.itemtracker.Command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltetix.itemtracker.Database.ActionLogger;
import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.PluginHost;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;
import jaltetix.itemtracker.Utils.Utils;

import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemTrackerCommandTest extends PluginHost {

    @BeforeAll
    static void enable() throws Exception {
        // null starts the plugin with the default config, which is why the adder below is expected
        // to be a TRIPWIRE_HOOK.
        start(null);
    }

    @Test
    void giveHandsOutOneTrackerAdder() {
        Player alex = host.join("Alex", false);
        // The lower-case name still finds Alex. His inventory is empty, so the adder lands in slot
        // 0.
        host.run(steve, "/itemtracker give alex");
        ItemStack adder = alex.getInventory().getItem(0);
        assertEquals(Material.TRIPWIRE_HOOK, adder.getType());
        assertEquals(1, adder.getAmount());
        assertTrue(adder.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(host.plugin, "TrackerAdder"), PersistentDataType.STRING));
        // The Item-Given text must have %player% replaced by the found player's own name, Alex,
        // not by the typed "alex".
        assertEquals(Chat.configMessage("Item-Given").replace("%player%", "Alex"), last(steve));
    }

    @Test
    void listOpensOwnListAndAdminsOpenAnotherPlayersList() {
        Player bea = host.join("Bea", false);
        // track returns the new tracker id, which must then appear on the list entry at slot 10.
        String id = track(bea, new ItemStack(Material.DIAMOND_SWORD));
        host.run(bea, "/itemtracker list");
        assertEquals("\u00a74Item Tracker", bea.getOpenInventory().getTitle());
        assertEquals(id, Utils.getTrackerID(bea.getOpenInventory().getItem(10).getItemMeta()));

        // When steve opens Bea's list, it must show her tracked item and the View-Others message
        // naming her.
        host.run(steve, "/itemtracker list Bea");
        assertEquals(Chat.configMessage("View-Others").replace("%player%", "Bea"), last(steve));
        assertEquals(id, Utils.getTrackerID(steve.getOpenInventory().getItem(10).getItemMeta()));
        // Closing the GUI leaves no inventory open for steve in later tests.
        steve.closeInventory();
    }

    @Test
    void actionlogShowsTheLogAndTakesAPage() {
        Player cid = host.join("Cid", false);
        String id = track(cid, new ItemStack(Material.APPLE));
        // Dropping slot 0 creates one log entry, so the log has exactly one page and page 2 is
        // refused.
        host.run(cid, "drop 0");
        host.run(steve, "/itemtracker actionlog " + id);
        assertTrue(steve.messages.contains("\u00a76Page 1\u00a77/\u00a761"));
        assertTrue(steve.messages.stream().anyMatch(m -> m.contains("Dropped\u00a77 by \u00a7fCid")));
        host.run(steve, "/itemtracker actionlog " + id + " 2");
        assertEquals("\u00a7cPage 2 does not exist", last(steve));
    }

    @Test
    void removeTakesTheTrackerOffTheItemInHand() {
        Player dan = host.join("Dan", false);
        String id = track(dan, new ItemStack(Material.DIAMOND_SWORD));
        host.run(dan, "drop 0");
        // The pickup comes right after the drop, so only "Dropped" is in the log before remove.
        host.run(dan, "pickup");
        assertEquals(List.of("Dropped"), actions(id));
        host.run(dan, "/itemtracker remove");
        assertEquals(Chat.configMessage("Item-Tracker-Removed"), last(dan));
        assertFalse(Utils.hastracker(dan.getInventory().getItemInMainHand().getItemMeta()));
        // After remove, both the tracker row and all of its log entries must be gone.
        assertFalse(TrackerDB.isTrackerExists(id));
        assertTrue(ActionLogger.getActionData(id).isEmpty());
    }

    @Test
    void refusals() {
        Player eve = host.join("Eve", false);
        // Denying itemtracker.use makes even Eve's own list and remove refuse. The loop then
        // checks that the admin-only forms refuse her too.
        eve.addAttachment(host.plugin, "itemtracker.use", false);
        host.run(eve, "/itemtracker list");
        assertEquals(Chat.configMessage("No-Permission"), last(eve));
        host.run(eve, "/itemtracker remove");
        assertEquals(Chat.configMessage("No-Permission"), last(eve));
        for (String command : new String[] {"give Eve", "list Steve", "actionlog x"}) {
            host.run(eve, "/itemtracker " + command);
            assertEquals(Chat.configMessage("No-Permission"), last(eve), command);
        }

        host.run(steve, "/itemtracker give Nobody");
        assertEquals(Chat.configMessage("Player-Not-Found"), last(steve));
        host.run(steve, "/itemtracker list Nobody");
        assertEquals(Chat.configMessage("Player-Not-Found"), last(steve));
        // Filling all 36 storage slots makes firstEmpty return -1, so give is refused.
        IntStream.range(0, 36).forEach(slot -> eve.getInventory().setItem(slot, new ItemStack(Material.PAPER)));
        host.run(steve, "/itemtracker give Eve");
        assertEquals(Chat.configMessage("Player-Inventory-Full"), last(steve));
        host.run(steve, "/itemtracker actionlog x two");
        assertEquals(Chat.color(Messages.getMessages().getString("Prefix")) + "\u00a7c Error: The page must be a number.", last(steve));

        Player fay = host.join("Fay", false);
        host.run(fay, "/itemtracker remove");
        assertEquals(Chat.configMessage("No-Item-In-Hand"), last(fay));
        host.run(fay, "item PAPER");
        host.run(fay, "/itemtracker remove");
        assertEquals(Chat.configMessage("No-Tracker-Found-On-Item"), last(fay));
        Player gus = host.join("Gus", false);
        String id = track(gus, new ItemStack(Material.DIAMOND_SWORD));
        // Fay holds Gus's tracked sword in slot 0, her main hand. remove reaches the owner check,
        // refuses her, and leaves the row in place.
        fay.getInventory().setItem(0, gus.getInventory().getItem(0));
        host.run(fay, "/itemtracker remove");
        assertEquals(Chat.configMessage("Not-The-Owner"), last(fay));
        assertTrue(TrackerDB.isTrackerExists(id));

        // A bare command and an unknown subcommand both return false, so each adds the usage line.
        // The last two messages must therefore be the same line.
        host.run(steve, "/itemtracker");
        host.run(steve, "/itemtracker what");
        assertEquals("/itemtracker list [player] | give <player> | actionlog <trackerID> [page] | remove", last(steve));
        assertEquals(last(steve), steve.messages.get(steve.messages.size() - 2));
    }
}
