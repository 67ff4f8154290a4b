/*
 * Keeps one Tracker table row per tracked item, holding the owner uuid, tracker id, last location,
 * last holder, serialized item data and status, all as text. connect must run first: it builds a
 * HikariCP pool (MySQL from config keys, otherwise a SQLite file in the plugin data folder) and
 * also holds one long-lived connection that only createTable uses. Reads run on the caller's
 * thread and fall back to 0, false, null or an empty collection when no row matches or the query
 * fails. Writes are queued as async tasks whose errors are only logged. closeConnection tears down
 * both the held connection and the pool.
 */
package jaltetix.itemtracker.Database;

import com.zaxxer.hikari.HikariDataSource;

import jaltetix.itemtracker.ItemTracker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each read and write takes its own JDBC connection from a HikariCP pool, so async writes and reads
 * on the caller's thread never share one. Reads return a result. Writes are queued as async Bukkit
 * tasks and return at once.
 */
public class TrackerDB {

    /**
     * Resolved once when the class loads; databasetype, config and url below are derived from it
     * at that moment, so values changed in the config afterwards are not seen by this class.
     */
    private final static Plugin plugin = ItemTracker.getPlugin();
    /**
     * Compared case-insensitively in connect; any value other than "mysql" selects the SQLite
     * file.
     */
    private final static String databasetype = plugin.getConfig().getString("Database-Type");
    private final static FileConfiguration config = plugin.getConfig();

    /**
     * Null until connect runs, so every read and write requires connect to have been called; each
     * connect replaces it with a new pool.
     */
    private static HikariDataSource hikari;

    /**
     * The single connection kept open between calls; it is used only by createTable, while every
     * other method borrows its own connection from the pool.
     */
    private static Connection connection;

    /**
     * For example, an SQLite-Name of "trackers" gives jdbc:sqlite: followed by the plugin data
     * folder path ending in trackers.db.
     */
    private final static String url = "jdbc:sqlite:"+ plugin.getDataFolder().toPath().resolve(config.getString("SQLite-Name") + ".db");


    /**
     * Any earlier connection and pool are closed before a new pool and connection are built, so
     * calling this again replaces them.
     */
    public static void connect() {
        closeConnection();
        if (databasetype.equalsIgnoreCase("mysql")) {


            // Initialize HikariCP connection pool
            hikari = new HikariDataSource();
            // MySQL is configured through data source properties instead of a JDBC URL; every
            // value, including port and SSL, is read from the config as a string.
            hikari.setDataSourceClassName("com.mysql.cj.jdbc.MysqlDataSource");
            hikari.addDataSourceProperty("serverName", config.getString("MYSQL-Host"));
            hikari.addDataSourceProperty("port", config.getString("MYSQL-Port"));
            hikari.addDataSourceProperty("databaseName", config.getString("MYSQL-Name"));
            hikari.addDataSourceProperty("user", config.getString("MYSQL-Username"));
            hikari.addDataSourceProperty("password", config.getString("MYSQL-Password"));
            hikari.addDataSourceProperty("useSSL", config.getString("MYSQL-SSL"));
        } else {
            // Initialize HikariCP connection pool
            hikari = new HikariDataSource();
            // SQLite needs only the JDBC URL built from the data folder and SQLite-Name.
            hikari.setJdbcUrl(url);

        }

        // These properties are added after either branch, so they are set on the pool whichever
        // database type was chosen.
        hikari.addDataSourceProperty("cachePrepStmts", "true");
        hikari.addDataSourceProperty("prepStmtCacheSize", "250");
        hikari.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        hikari.addDataSourceProperty("useServerPrepStmts", "true");
        hikari.addDataSourceProperty("useLocalSessionState", "true");
        hikari.addDataSourceProperty("useLocalTransactionState", "true");
        hikari.addDataSourceProperty("rewriteBatchedStatements", "true");
        hikari.addDataSourceProperty("cacheResultSetMetadata", "true");
        hikari.addDataSourceProperty("cacheServerConfiguration", "true");
        hikari.addDataSourceProperty("elideSetAutoCommits", "true");
        hikari.addDataSourceProperty("maintainTimeStats", "false");

        //Get connection from the pool
        try {
            // A failure here is only logged and connect still returns normally, so a later
            // createTable runs against whatever the connection field then holds.
            connection = hikari.getConnection();
        } catch (SQLException e) {
            plugin.getLogger().severe(e.getMessage() + " ERROR CONNECTING TO DATABASE");
        }

    }

    public static void createTable() {
        // No primary key or unique constraint is declared, so the table itself does not stop two
        // rows sharing a tracker_id; the single-row readers below take whichever match comes
        // first.
        String sql = "CREATE TABLE IF NOT EXISTS Tracker (uuid text NOT NULL, tracker_id text NOT NULL, last_location text NOT NULL, last_holder text NOT NULL, itemdata text NOT NULL,status text NOT NULL);";
        try {
            // Runs on the held connection, not the pool, so it must follow a successful connect.
            Statement statement = connection.createStatement();
            statement.execute(sql);
            statement.close();
        } catch (SQLException e) {
            plugin.getLogger().severe(e.getMessage() + " ERROR CREATING TABLE");
        }
    }

    /**
     * Counts by stepping through every selected row instead of using COUNT; for example, three
     * rows for the player's uuid give 3.
     */
    public static int getTrackerCount(Player p){
        String uuid = p.getUniqueId().toString();
        String query = "SELECT * FROM Tracker WHERE uuid = ?;";
        int count = 0;
        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, uuid);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                count++;
            }
            statement.close();
        }catch (SQLException e){
            plugin.getLogger().warning("Error getting data getTrackerCount: " +e.getMessage());
            // Returns the rows counted before the failure, which is 0 when the query itself
            // failed.
            return count;
        }
        return count;
    }

    /**
     * Returns before the row is written; because the insert runs in a later async task, an
     * isTrackerExists call made right after on the caller's thread may still report false.
     */
    public static void insertData(UUID uuid, String trackerId, String lastLocation, String lastHolder, String item, String status) {
        new BukkitRunnable() {
            @Override
            public void run() {
                String sql = "INSERT INTO Tracker (uuid, tracker_id, last_location, last_holder, itemdata, status) VALUES (?, ?, ?, ?, ?, ?);";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(sql);
                    statement.setString(1, uuid.toString());
                    statement.setString(2, trackerId);
                    statement.setString(3, lastLocation);
                    statement.setString(4, lastHolder);
                    statement.setString(5, item);
                    statement.setString(6, status);
                    statement.execute();
                    statement.close();
                }catch (SQLException e){
                    plugin.getLogger().severe(e.getMessage() + " ERROR INSERTING DATA");
                }
            }
        }.runTaskAsynchronously(plugin);
    }


    /**
     * True when at least one row has this tracker_id; false both when none does and when the query
     * fails, so the two cases look the same to callers.
     */
    public static boolean isTrackerExists(String trackerId) {
        String query = "SELECT * FROM Tracker WHERE tracker_id = ?;";
        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, trackerId);
            ResultSet rs = statement.executeQuery();
            // Read the result before closing the statement, which also closes the result set
            boolean exists = rs.next();
            statement.close();
            return exists;
        } catch (SQLException e) {
            plugin.getLogger().warning("Error getting data isTrackerExists: " +e.getMessage());
            return false;
        }
    }

    /**
     * Keys are the column names and values are the column strings from the first matching row; the
     * map is empty both when no row matches and when the query fails.
     */
    public static Map<String, Object> getDataByTrackerId(String trackerId) {
        String query = "SELECT * FROM Tracker WHERE tracker_id = ?;";
        Map<String, Object> data = new HashMap<>();
        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, trackerId);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                data.put("uuid", rs.getString("uuid"));
                data.put("tracker_id", rs.getString("tracker_id"));
                data.put("last_location", rs.getString("last_location"));
                data.put("last_holder", rs.getString("last_holder"));
                data.put("itemdata", rs.getString("itemdata"));
                data.put("status", rs.getString("status"));
            }
            statement.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error getting data getDataByTrackerID: " +e.getMessage());
        }
        return data;
    }

    /**
     * The pool is closed in the finally block, so it is shut down even when closing the held
     * connection throws; neither field is set back to null.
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

    /**
     * Like every update here, this rewrites all rows with the tracker_id, does nothing when none
     * exist, and runs as its own async task, so two writes issued back to back are not ordered
     * against each other by this code.
     */
    public static void updateLocation(String trackerId, String lastLocation){
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "UPDATE Tracker SET last_location = ? WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, lastLocation);
                    statement.setString(2, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error updating data updateLocation: " +e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Sets location and status together in one statement, so the two columns change at the same
     * time.
     */
    public static void updateLocationandStatus(String trackerId, String lastLocation, String status){
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "UPDATE Tracker SET last_location = ?, status = ? WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, lastLocation);
                    statement.setString(2, status);
                    statement.setString(3, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error updating data updateLocationandStatus: " +e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Parameter order in the SQL is location, status, holder, then the tracker_id used in the
     * WHERE clause.
     */
    public static void updateLocationStatusandHolder(String trackerId, String lastLocation, String status, String holder){
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "UPDATE Tracker SET last_location = ?, status = ?, last_holder = ? WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, lastLocation);
                    statement.setString(2, status);
                    statement.setString(3, holder);
                    statement.setString(4, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error updating data updateLocationandStatusHolder: " +e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Status is left unchanged; only location and holder are rewritten.
     */
    public static void updateLocationandHolder(String trackerId, String lastLocation, String lastholder){
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "UPDATE Tracker SET last_location = ?, last_holder = ? WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, lastLocation);
                    statement.setString(2, lastholder);
                    statement.setString(3, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error updating data updateLocationandHolder: " +e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Besides the item data, this also overwrites last_location with the given value.
     */
    public static void updateItemData(String trackerId, String lastLocation, String item) {
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "UPDATE Tracker SET last_location = ?, itemdata = ? WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, lastLocation);
                    statement.setString(2, item);
                    statement.setString(3, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning(e.getMessage() + "ERROR UPDATING DATA");
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Returns the ids in the order the database yields them; the list is empty both when the uuid
     * has no trackers and when the query fails.
     */
    public static List<String> getTrackerIdsByUuid(String uuid) {
        String query = "SELECT tracker_id FROM Tracker WHERE uuid = ?;";
        List<String> trackerIds = new ArrayList<>();
        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, uuid);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                trackerIds.add(rs.getString("tracker_id"));
            }
            statement.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error getting data getTrackerIdsByUuid: " +e.getMessage());
        }
        return trackerIds;
    }

    /**
     * Returns the owning uuid, or null when there is no row or the query fails.
     */
    public static String getOwnerFromTrackerID(String trackerId) {
        String query = "SELECT uuid FROM Tracker WHERE tracker_id = ?;";
        String owner = null;
        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(query);
            statement.setString(1, trackerId);
            ResultSet rs = statement.executeQuery();
            // When several rows share the tracker_id, only the first row's uuid is returned.
            if (rs.next()) {
                owner = rs.getString("uuid");
            }
            statement.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error getting data getOwnerFromTrackerID: " +e.getMessage());
        }
        return owner;
    }

    /**
     * Removes every row with this tracker_id in one statement; the call returns before the delete
     * has run.
     */
    public static void removeData(String trackerId) {
        new BukkitRunnable() {
            @Override
            public void run() {
                String query = "DELETE FROM Tracker WHERE tracker_id = ?;";
                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    statement.setString(1, trackerId);
                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    plugin.getLogger().warning("Error removing data removeData: " +e.getMessage());
                }
            }
        }.runTaskAsynchronously(plugin);
    }






}
