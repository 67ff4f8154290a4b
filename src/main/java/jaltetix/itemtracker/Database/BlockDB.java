/*
 * Keeps a Blocks table of tracker id, position string and block type, stored either in MySQL or in
 * a SQLite file through a HikariCP pool. connect must run before createTable, because createTable
 * uses the one long-held connection that connect opens. insertData, getTrackerId and
 * removeTrackerId each borrow a pooled connection of their own. Blocks are matched by the
 * "world,x,y,z" string from position, so storing and lookup must both build it through that
 * method.
 */
package jaltetix.itemtracker.Database;

import com.zaxxer.hikari.HikariDataSource;

import jaltetix.itemtracker.ItemTracker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Remembers where tracked blocks were placed, so that breaking one finds its tracker id again.
 * Reads run on the caller's thread; writes are queued as async Bukkit tasks. Each read and write
 * takes its own connection from the pool.
 */
public class BlockDB {
    private static final Plugin plugin = ItemTracker.getPlugin();
    /**
     * These static values are read once, when the class first loads. connect always uses them, so
     * editing the config later does not change the database type, the MySQL settings or the SQLite
     * path.
     */
    private static final String databasetype = plugin.getConfig().getString("Database-Type");
    private static final FileConfiguration config = plugin.getConfig();
    /**
     * The pool is rebuilt by each connect and shut by closeConnection. Every async write and every
     * lookup borrows from it, so it must be open when they run.
     */
    private static HikariDataSource hikari;
    /**
     * Held from connect until closeConnection, and used only by createTable.
     */
    private static Connection connection;
    /**
     * With SQLite-Name "items", the file is items_blocks.db in the plugin's data folder.
     */
    private static final String url = "jdbc:sqlite:" + plugin.getDataFolder().toPath().resolve(config.getString("SQLite-Name") + "_blocks.db");

    public static void connect() {
        // A repeated connect first closes the previous connection and pool before building a new
        // one.
        closeConnection();
        hikari = new HikariDataSource();
        // Any Database-Type other than mysql, in any letter case, uses the SQLite file at url.
        if (databasetype.equalsIgnoreCase("mysql")) {
            // The settings are handed by property name to the MySQL driver's DataSource. Port and
            // useSSL are passed as the strings read from the config.
            hikari.setDataSourceClassName("com.mysql.cj.jdbc.MysqlDataSource");
            hikari.addDataSourceProperty("serverName", config.getString("MYSQL-Host"));
            hikari.addDataSourceProperty("port", config.getString("MYSQL-Port"));
            hikari.addDataSourceProperty("databaseName", config.getString("MYSQL-Name"));
            hikari.addDataSourceProperty("user", config.getString("MYSQL-Username"));
            hikari.addDataSourceProperty("password", config.getString("MYSQL-Password"));
            hikari.addDataSourceProperty("useSSL", config.getString("MYSQL-SSL"));
        } else {
            hikari.setJdbcUrl(url);
        }

        try {
            // A failure here is only logged, and connect returns normally.
            connection = hikari.getConnection();
        } catch (SQLException e) {
            plugin.getLogger().severe(e.getMessage() + " ERROR CONNECTING TO DATABASE");
        }
    }

    public static void createTable() {
        // IF NOT EXISTS lets this run on every enable without touching an existing table. The
        // table has no key or unique column, so the same position can be stored more than once.
        String sql = "CREATE TABLE IF NOT EXISTS Blocks (tracker_id TEXT NOT NULL, location TEXT NOT NULL, type TEXT NOT NULL);";
        try {
            Statement statement = connection.createStatement();
            statement.execute(sql);
            statement.close();
        } catch (SQLException e) {
            plugin.getLogger().severe(e.getMessage() + " ERROR CREATING TABLE");
        }
    }

    /**
     * The block's position as "world,x,y,z", the form ActionLogger stores.
     */
    private static String position(Location location) {
        // Example: a block at 12.7, 64, -3.2 in the world "world" gives "world,12,64,-4", because
        // getBlockX and getBlockZ floor the coordinates. The location must have a world.
        return location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    public static void insertData(String trackerId, Location location, String type) {
        // The position string is built on the calling thread before the task is queued, so the
        // async task never reads the Location.
        String position = position(location);
        // Until this task runs, a getTrackerId call for the same position can find no row.
        new BukkitRunnable() {
            @Override
            public void run() {
                String sql = "INSERT INTO Blocks (tracker_id, location, type) VALUES (?, ?, ?);";
                // try-with-resources returns the borrowed connection to the pool, whether execute
                // succeeds or throws.
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(sql);
                    statement.setString(1, trackerId);
                    statement.setString(2, position);
                    statement.setString(3, type);
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().severe(e.getMessage() + " ERROR INSERTING DATA");
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * The tracker id stored for the block at this position, or null when there is none or the
     * query fails.
     */
    public static String getTrackerId(Location location) {
        String query = "SELECT tracker_id FROM Blocks WHERE location = ?;";
        String trackerId = null;
        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, position(location));
            ResultSet rs = statement.executeQuery();
            // Only the first matching row is read. If the same position was stored twice, the
            // database decides which row comes first.
            if (rs.next()) {
                trackerId = rs.getString("tracker_id");
            }
            statement.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error getting data getTrackerId: " + e.getMessage());
        }
        // Null means either that no row matched or that the query failed; callers cannot tell
        // these two cases apart.
        return trackerId;
    }

    /**
     * Async delete of every position stored for this tracker id.
     */
    public static void removeTrackerId(String trackerId) {
        // Deletes by id rather than by position, so every position ever stored for this tracker
        // goes in one statement.
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM Blocks WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error removing data removeTrackerId: " + e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Closes the held connection first, then the pool in finally, so the pool is shut even if
     * closing the connection throws. The null checks let this run before any connect, as connect
     * itself calls it.
     */
    public static void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (hikari != null) {
                hikari.close();
            }
        }
    }
}
