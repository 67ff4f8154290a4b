/*
 * Tests the plug-in's inventory screens and its chat action log as a player sees them: the paged
 * tracker list, the item details, the removal dialog and the paged log. Each test joins its own
 * player and tags items through the inherited track helper. It then opens a screen with a command
 * run on the host, drives it with clicks on raw slot numbers, and checks titles, slot contents and
 * what the player was sent. The plug-in is enabled once for the whole class, so all tests share
 * its databases, and Steve views other players' data.
 */
package jaltetix.itemtracker.GUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.PluginHost;
import jaltetix.itemtracker.Utils.Chat;
import jaltetix.itemtracker.Utils.Messages;
import jaltetix.itemtracker.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScreensTest extends PluginHost {

    @BeforeAll
    static void enable() throws Exception {
        // Null lets the plug-in write its own config.yml, so the default messages and settings
        // apply.
        start(null);
    }

    static String noLogs() {
        // The reply expected for a tracker without log entries, built from the Prefix entry of
        // messages.yml so it follows that file.
        return Chat.color(Messages.getMessages().getString("Prefix") + " &cNo logs found for this tracker");
    }

    static ItemStack slot(Player player, int rawSlot) {
        return player.getOpenInventory().getItem(rawSlot);
    }

    static String name(Player player, int rawSlot) {
        // Throws on a slot whose item has no meta, so it is only used on slots a screen fills.
        return slot(player, rawSlot).getItemMeta().getDisplayName();
    }

    static List<String> trackedOnScreen(Player player) {
        // Walks only the top inventory in slot order and keeps the ids of items whose meta carries
        // a tracker, so buttons and fillers drop out and the order matches the screen.
        return IntStream.range(0, player.getOpenInventory().getTopInventory().getSize()).mapToObj(i -> slot(player, i).getItemMeta()).filter(meta -> meta != null && Utils.hastracker(meta))
                .map(Utils::getTrackerID).collect(Collectors.toList());
    }

    static List<String> clickValues(Player player, String prefix) {
        // Keeps, in the order sent, the click values that start with prefix; components without a
        // click event are skipped.
        return player.components.stream().map(BaseComponent::getClickEvent).filter(click -> click != null && click.getValue().startsWith(prefix))
                .map(ClickEvent::getValue).collect(Collectors.toList());
    }

    /**
     * The list, then the details of the first item on it.
     */
    static void openDetails(Player player) {
        host.run(player, "/itemtracker list");
        // Slot 10 is where the list puts its first tracker, as the first test checks.
        host.run(player, "click 10");
    }

    @Test
    void listShowsTwentyEightAPageAndPagesRefreshesAndOpensDetails() {
        Player ann = host.join("Ann", true);
        List<String> ids = new ArrayList<>();
        // 30 trackers fill the 28-slot page and leave 2 for page 2, so paging both ways can be
        // checked.
        for (int i = 0; i < 30; i++) {
            ids.add(track(ann, new ItemStack(Material.PAPER)));
        }
        host.run(ann, "/itemtracker list");
        assertEquals("\u00a74Item Tracker", ann.getOpenInventory().getTitle());
        assertEquals(ids.subList(0, 28), trackedOnScreen(ann));
        // The id is shown with its "tracker" text removed.
        assertEquals(List.of(" ", Chat.color("&fTrackerID: &e" + ids.get(0).replace("tracker", "")), Chat.color("&fLast Location: &eworld 0, 64, 0"),
                Chat.color("&fLast Holder: &eAnn"), Chat.color("&fStatus: &eActive")), slot(ann, 10).getItemMeta().getLore());
        // On page 1 the previous button at 45 is a barrier and the next button at 53 an arrow; on
        // page 2, the last, they swap.
        assertEquals(Material.BARRIER, slot(ann, 45).getType());
        assertEquals(Material.ARROW, slot(ann, 53).getType());

        host.run(ann, "click 53");
        assertEquals(ids.subList(28, 30), trackedOnScreen(ann));
        assertEquals(Material.ARROW, slot(ann, 45).getType());
        assertEquals(Material.BARRIER, slot(ann, 53).getType());
        // Slot 49 refreshes and must keep page 2.
        host.run(ann, "click 49");
        assertEquals(ids.subList(28, 30), trackedOnScreen(ann));
        host.run(ann, "click 45");
        assertEquals(ids.subList(0, 28), trackedOnScreen(ann));

        // The second list slot opens the second tracker, so list slots follow tracker order.
        host.run(ann, "click 11");
        assertEquals("\u00a74Item Details", ann.getOpenInventory().getTitle());
        assertEquals(List.of(ids.get(1)), trackedOnScreen(ann));
    }

    @Test
    void anotherPlayersListKeepsItsOwnerOnPagingRefreshAndBack() {
        Player fay = host.join("Fay", false);
        List<String> ids = new ArrayList<>();
        // 29 trackers leave exactly one for page 2.
        for (int i = 0; i < 29; i++) {
            ids.add(track(fay, new ItemStack(Material.PAPER)));
        }
        // Steve views Fay's list, so paging, refresh and back must keep Fay as owner, not the
        // viewer.
        host.run(steve, "/itemtracker list Fay");
        host.run(steve, "click 53");
        assertEquals(ids.subList(28, 29), trackedOnScreen(steve));
        host.run(steve, "click 49");
        assertEquals(ids.subList(28, 29), trackedOnScreen(steve));
        host.run(steve, "click 10");
        // Slot 0 of the details goes back to the page that was open, page 2.
        host.run(steve, "click 0");
        assertEquals(ids.subList(28, 29), trackedOnScreen(steve));
        host.run(steve, "click 45");
        assertEquals(ids.subList(0, 28), trackedOnScreen(steve));
    }

    @Test
    void detailsButtonsCopyTeleportOpenTheLogAndGoBack() {
        Player bo = host.join("Bo", true);
        String id = track(bo, new ItemStack(Material.DIAMOND_SWORD));
        openDetails(bo);
        assertEquals(List.of(id), trackedOnScreen(bo));
        assertEquals("\u00a7aLast Holder: \u00a76Bo", name(bo, 24));
        assertEquals("\u00a76Status: \u00a7aActive", name(bo, 30));
        assertEquals("\u00a76Location: \u00a7a0, 64, 0", name(bo, 32));
        assertEquals(List.of("\u00a76World: \u00a7aworld", "\u00a76Click to teleport"), slot(bo, 32).getItemMeta().getLore());
        assertEquals("\u00a76Tracker ID: \u00a7a" + id, name(bo, 20));
        bo.getInventory().setItem(32, new ItemStack(Material.APPLE));
        // Raw slot 77 is Bo's own slot 32 (raw 54 to 80 are player slots 9 to 35, so 54 + 32 − 9),
        // holding the apple; a click there must not act as the top slot 32 button.
        host.run(bo, "click 77");
        assertEquals("\u00a74Item Details", bo.getOpenInventory().getTitle());

        host.run(bo, "click 20");
        assertEquals(ClickEvent.Action.SUGGEST_COMMAND, bo.components.get(0).getClickEvent().getAction());
        // The id button sends a component suggesting the full id, unlike the shortened id in the
        // list's lore.
        assertEquals(id, bo.components.get(0).getClickEvent().getValue());

        openDetails(bo);
        // Moved away first so the teleport back to 0, 64 shows in the block coordinates.
        bo.teleport(new Location(host.world, 100, 80, 100));
        host.run(bo, "click 32");
        assertEquals(0, bo.getLocation().getBlockX());
        assertEquals(64, bo.getLocation().getBlockY());

        openDetails(bo);
        host.run(bo, "click 40");
        // Tracking alone writes no log entry, so the log button answers with the no-logs reply.
        assertEquals(noLogs(), last(bo));

        openDetails(bo);
        host.run(bo, "click 0");
        assertEquals("\u00a74Item Tracker", bo.getOpenInventory().getTitle());
    }

    @Test
    void removeDialogDeniesOrDeletesTheTrackerAndItsLog() {
        Player cy = host.join("Cy", true);
        ItemStack apple = new ItemStack(Material.APPLE);
        String id = track(cy, apple);
        // Consuming the apple writes a log entry, so the removal can be shown to clear the log
        // too.
        fire(new PlayerItemConsumeEvent(cy, apple));
        openDetails(cy);
        // Slot 4 opens the dialog showing the item; slot 1 denies and returns to the details, slot
        // 7 confirms.
        host.run(cy, "click 4");
        assertEquals("\u00a7cAre you sure?", cy.getOpenInventory().getTitle());
        assertEquals(List.of(id), trackedOnScreen(cy));
        host.run(cy, "click 1");
        assertEquals("\u00a74Item Details", cy.getOpenInventory().getTitle());

        host.run(cy, "click 4");
        host.run(cy, "click 7");
        assertEquals(Chat.configMessage("Tracker-Removed"), last(cy));
        assertFalse(TrackerDB.isTrackerExists(id));
        assertEquals(List.of(), actions(id));
    }

    @Test
    void actionLogShowsTenAPageNewestFirstWithPageLinks() {
        Player dee = host.join("Dee", true);
        ItemStack apple = new ItemStack(Material.APPLE);
        String id = track(dee, apple);
        // 11 consumptions and a break make 12 entries: 10 on page 1, 2 on page 2.
        for (int i = 0; i < 11; i++) {
            fire(new PlayerItemConsumeEvent(dee, apple));
        }
        fire(new PlayerItemBreakEvent(dee, apple));
        host.run(dee, "/itemtracker actionlog " + id);
        assertTrue(dee.messages.contains("\u00a76Page 1\u00a77/\u00a762"));
        // The entries arrive as one message, one per line, found by its " ago | " separator.
        String[] lines = dee.messages.stream().filter(m -> m.contains(" ago | ")).findFirst().get().split("\n");
        assertEquals(10, lines.length);
        // Newest first: the break, fired last, heads the page.
        assertTrue(lines[0].endsWith("0/s ago | \u00a7fBroken\u00a77 by \u00a7fDee"));
        assertTrue(lines[1].endsWith("0/s ago | \u00a7fConsumed\u00a77 by \u00a7fDee"));
        assertEquals("/execute in overworld run tp Dee 0 64 0", clickValues(dee, "/execute").get(0));
        // Page 1 links to page 0 as well as page 2; page 0 is refused when asked for, as the last
        // test shows.
        assertEquals(List.of("/itemtracker actionlog " + id + " 0", "/itemtracker actionlog " + id + " 2"), clickValues(dee, "/itemtracker"));

        // Cleared so the count below sees only page 2's links.
        dee.components.clear();
        host.run(dee, "/itemtracker actionlog " + id + " 2");
        assertTrue(dee.messages.contains("\u00a76Page 2\u00a77/\u00a762"));
        assertEquals(2, clickValues(dee, "/execute").size());
    }

    @Test
    void edgesCooldownTeleportRefusedHiddenLogButtonAndLogAnswers() {
        Player eli = host.join("Eli", false);
        String id = track(eli, new ItemStack(Material.DIAMOND_SWORD));
        openDetails(eli);
        // Eli, joined with false where Bo joined with true, gets no log button at 40 and no
        // teleport hint.
        assertEquals(Material.AIR, slot(eli, 40).getType());
        assertFalse(slot(eli, 32).getItemMeta().getLore().contains("\u00a76Click to teleport"));
        eli.teleport(new Location(host.world, 100, 80, 100));
        host.run(eli, "click 32");
        assertEquals("\u00a74Item Details", eli.getOpenInventory().getTitle());
        assertEquals(100, eli.getLocation().getBlockX());

        host.run(eli, "/itemtracker list");
        // Clicking the list straight after the slot 32 click hits the cooldown: the list stays
        // open and the wait message is sent.
        host.run(eli, "click 10");
        assertEquals("\u00a74Item Tracker", eli.getOpenInventory().getTitle());
        assertEquals(Chat.color("&8[&eItemTracker&8] &cYou must wait before clicking again."), last(eli));

        host.run(steve, "/itemtracker actionlog nothing");
        assertEquals(noLogs(), last(steve));
        // Slot 0 holds the sword that track placed; consuming it logs one entry, so the log has a
        // single page.
        fire(new PlayerItemConsumeEvent(eli, eli.getInventory().getItem(0)));
        host.run(steve, "/itemtracker actionlog " + id + " 2");
        assertEquals("\u00a7cPage 2 does not exist", last(steve));
        host.run(steve, "/itemtracker actionlog " + id + " 0");
        assertEquals("\u00a7cPage 0 does not exist", last(steve));
    }
}
