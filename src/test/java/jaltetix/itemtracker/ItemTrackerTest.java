/*
 * Checks one full enable and disable of the plug-in: the config and message files it writes, the
 * three SQLite databases and their tables, the six listeners it registers and its start-up log
 * line. A row inserted while enabled must no longer be found after disabling, which the test
 * treats as the connections being closed.
 */
package jaltetix.itemtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltetix.itemtracker.Database.TrackerDB;
import jaltetix.itemtracker.EventHandlers.BlockEventHandlers;
import jaltetix.itemtracker.EventHandlers.EventHandlers;
import jaltetix.itemtracker.GUI.ItemDetailsGUI.ItemGUIHandler;
import jaltetix.itemtracker.GUI.ItemListGUI.ItemListGUIHandler;
import jaltetix.itemtracker.GUI.RemoveItem.RemoveItemGUIHandler;
import jaltetix.itemtracker.Items.TrackerAdderHandler;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ItemTrackerTest extends PluginHost {
    // Held here, since the logging system keeps loggers only weakly.
    static final Logger LOG = Logger.getLogger("ItemTracker");

    @Test
    void enableWritesFilesTablesAndListenersAndDisableClosesTheConnections() throws Exception {
        List<String> logged = new ArrayList<>();
        // Added before start so the messages logged during enable are captured.
        LOG.addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        start(null);

        File data = host.plugin.getDataFolder();
        assertTrue(Files.readString(new File(data, "config.yml").toPath()).contains("Database-Type: sqlite"));
        assertTrue(Files.readString(new File(data, "messages.yml").toPath()).contains("Item-Given:"));
        // Each pair names a database file in the data folder and the table it must hold, looked up
        // in sqlite_master.
        for (String[] table : new String[][] {{"tracker.db", "Tracker"}, {"tracker_blocks.db", "Blocks"}, {"tracker_actionlogs.db", "ActionLogs"}}) {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(data, table[0]))) {
                assertTrue(c.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE name = '" + table[1] + "'").next(), table[1]);
            }
        }
        // Compared as a set of classes, so exactly these six listener types must be registered.
        assertEquals(Set.of(EventHandlers.class, BlockEventHandlers.class, TrackerAdderHandler.class, ItemListGUIHandler.class, ItemGUIHandler.class, RemoveItemGUIHandler.class),
                host.server.getPluginManager().getListeners().stream().map(Object::getClass).collect(Collectors.toSet()));
        assertTrue(logged.stream().anyMatch(line -> line.contains("Developer's Discord")));

        TrackerDB.insertData(UUID.randomUUID(), "t1", "somewhere", "Steve", "item", "Active");
        // Runs the due scheduler tasks before the lookup, so an insert queued as a task is written
        // too.
        host.server.getScheduler().runDueTasks();
        assertTrue(TrackerDB.isTrackerExists("t1"));
        host.disable();
        // The same id is no longer found once disable has run.
        assertFalse(TrackerDB.isTrackerExists("t1"));
    }
}
