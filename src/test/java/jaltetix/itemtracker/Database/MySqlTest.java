/*
 * Runs the plugin against a real MySQL-compatible server. The three tables are dropped first, so
 * the plugin's createTable calls must make them again. Then one tracked block is placed, looked
 * up, broken and has its tracker removed, while the tables are checked through a separate JDBC
 * connection.
 */
package jaltetix.itemtracker.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltetix.itemtracker.PluginHost;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Database-Type mysql, against the MariaDB that .ci/run starts on this machine.
 */
class MySqlTest extends PluginHost {
    static final String URL = "jdbc:mysql://127.0.0.1:3306/itemtracker_test";

    /**
     * Opens a plain JDBC connection, separate from the plugin's pools, to reset and inspect the
     * schema.
     */
    static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "itemtracker", "itemtracker");
    }

    @BeforeAll
    static void enable() throws Exception {
        // Fails, not skips, when no server answers.
        try (Connection c = connect()) {
            // Dropping all three tables makes the later SHOW TABLES check prove that the plugin
            // created them.
            c.createStatement().execute("DROP TABLE IF EXISTS Tracker, ActionLogs, Blocks");
        }
        start("Database-Type: mysql\nMYSQL-Host: 127.0.0.1\nMYSQL-Name: itemtracker_test\nMYSQL-Username: itemtracker\nMYSQL-Password: itemtracker\n");
    }

    @Test
    void trackerLogAndBlockAreStoredReadAndRemoved() throws Exception {
        Set<String> tables = new TreeSet<>();
        try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SHOW TABLES")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        // Exactly these three tables must exist after enable.
        assertEquals(Set.of("ActionLogs", "Blocks", "Tracker"), tables);

        Player alex = host.join("Alex", false);
        ItemStack diamonds = new ItemStack(Material.DIAMOND_BLOCK);
        String id = track(alex, diamonds);
        Block block = host.world.getBlockAt(1, 64, 1);
        block.setType(Material.DIAMOND_BLOCK);
        fire(new BlockPlaceEvent(block, diamonds, alex));
        assertEquals("Placed", row(id, "status"));
        assertEquals(List.of("Placed"), actions(id));
        // BlockDB must find the id by the block's position right after the place event.
        assertEquals(id, BlockDB.getTrackerId(block.getLocation()));
        fire(new BlockBreakEvent(block, alex));
        // Breaking the block deletes its position row.
        assertNull(BlockDB.getTrackerId(block.getLocation()));

        host.run(alex, "/itemtracker remove");
        assertFalse(TrackerDB.isTrackerExists(id));
        // remove also clears the action log in MySQL.
        assertEquals(List.of(), actions(id));
    }
}
