/*
 * Stores and reads per-tracker action history in an ActionLogs table through a HikariCP pool,
 * using MySQL or a local SQLite file depending on Database-Type. connect must run first: it builds
 * the pool, keeps one connection for createTable, and starts a repeating flush task. The insert
 * methods run on async tasks, while getActionData and removeActionData block the calling thread.
 * Locations are stored as "world,x,y,z" text, which ActionLoggerCommand splits back apart.
 */
package jaltetix.itemtracker.Database;

import com.zaxxer.hikari.HikariDataSource;

import jaltetix.itemtracker.ItemTracker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ActionLogger {
    private static final Plugin plugin = ItemTracker.getPlugin(); // get the plugin instance
    private static final String databasetype = plugin.getConfig().getString("Database-Type");
    private static final FileConfiguration config = plugin.getConfig();
    /**
     * Holds pending rows as semicolon-joined strings that the timer task drains. Only the values
     * are read; the keys play no part in the insert.
     */
    private static HashMap<String, String> updateActionCache = new HashMap<>();
    private static boolean isEnabled = config.getBoolean("Action-Log");
    private static HikariDataSource hikari;
    private static Connection connection;
    /**
     * Built at class load, e.g. SQLite-Name "tracker" resolves to tracker_actionlogs.db inside the
     * plugin's data folder. It is used only when Database-Type is not mysql.
     */
    private static final String url = "jdbc:sqlite:" + plugin.getDataFolder().toPath().resolve(config.getString("SQLite-Name") + "_actionlogs.db");

    // connect to the database and start the batch insert timer
    public static void connect() {
        // Closing first lets a repeated connect call replace the previous connection and pool
        // rather than leave them open.
        closeConnection();
        if (!isEnabled) {
            return;
        }
        // Any value other than "mysql" (case-insensitive) falls through to SQLite.
        if (databasetype.equalsIgnoreCase("mysql")) {
            hikari = new HikariDataSource();
            hikari.setDataSourceClassName("com.mysql.cj.jdbc.MysqlDataSource");
            hikari.addDataSourceProperty("serverName", config.getString("MYSQL-Host"));
            hikari.addDataSourceProperty("port", config.getString("MYSQL-Port"));
            hikari.addDataSourceProperty("databaseName", config.getString("MYSQL-Name"));
            hikari.addDataSourceProperty("user", config.getString("MYSQL-Username"));
            // Single quotes are stripped from the configured password before it is handed to the
            // data source.
            hikari.addDataSourceProperty("password", config.getString("MYSQL-Password").replace("'", ""));
        } else {
            hikari = new HikariDataSource();
            hikari.setJdbcUrl(url);
        }

        // These are MySQL Connector/J options for statement caching and batch rewriting, and they
        // are added in both branches.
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

        try {
            // This connection is kept for createTable; every other query takes its own from the
            // pool, so tasks on different threads never share one.
            connection = hikari.getConnection();
        } catch (SQLException e) {
            // A failure is only logged; the finally block still starts the flush timer.
            plugin.getLogger().severe(e.getMessage() + " ERROR CONNECTING TO DATABASE");
        } finally {
            updateTimer();
        }
    }

    public static void updateTimer() {
        if (!isEnabled) {
            return;
        }
        // The task first runs with no delay and then every 200 ticks, which is ten seconds at the
        // normal 20 ticks per second.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (updateActionCache.isEmpty()) {
                    return;
                }
                String sql = "INSERT INTO ActionLogs (tracker_id, action, location, involvedplayer, timestamp) VALUES (?, ?, ?, ?, ?);";

                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(sql);

                    for (Map.Entry<String, String> entry : updateActionCache.entrySet()) {
                        // Each value must hold five fields, in the order tracker id; action;
                        // location; player; timestamp. The last field must be in Timestamp.valueOf
                        // format such as "2020-01-01 12:00:00". Fewer fields throw
                        // ArrayIndexOutOfBoundsException, and a malformed timestamp throws
                        // IllegalArgumentException, neither of which the SQLException handler
                        // catches.
                        String[] data = entry.getValue().split(";");
                        statement.setString(1, data[0]);
                        statement.setString(2, data[1]);
                        statement.setString(3, data[2]);
                        statement.setString(4, data[3]);
                        statement.setTimestamp(5, Timestamp.valueOf(data[4]));
                        statement.addBatch();
                    }

                    // The cache is emptied before the batch executes, so entries whose insert
                    // fails are not retried on the next run.
                    updateActionCache.clear();
                    statement.executeBatch();
                    statement.close();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.runTaskTimerAsynchronously(plugin, 0, 200);
    }
    // create table
    public static void createTable() {
        if (!isEnabled) {
            return;
        }
        // The timestamp default only applies when an insert omits the column; every insert in this
        // class supplies one.
        String sql = "CREATE TABLE IF NOT EXISTS ActionLogs (tracker_id TEXT NOT NULL, action TEXT NOT NULL, location TEXT NOT NULL, involvedplayer TEXT NOT NULL, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";

        try {
            // Uses the connection kept by connect, so connect must have succeeded before this is
            // called.
            Statement statement = connection.createStatement();
            statement.execute(sql);
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // insert a new action log entry
    public static void updateAction(String trackerId, String action, Location location, String involvedplayer, Timestamp timestamp) {
        if (!isEnabled) {
            return;
        }
        // The Location is read inside the task when it runs, not when updateAction is called.
        new BukkitRunnable() {
            @Override
            public void run() {
                String sql = "INSERT INTO ActionLogs (tracker_id, action, location, involvedplayer, timestamp) VALUES (?, ?, ?, ?, ?);";

                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(sql);

                    statement.setString(1, trackerId);
                    statement.setString(2, action);
                    // Block coordinates are floored, e.g. x = -5.2 is stored as -6, giving a
                    // string such as "world,10,64,-6".
                    statement.setString(3, location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ());
                    statement.setString(4, involvedplayer);
                    statement.setTimestamp(5, timestamp);

                    statement.executeUpdate();
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Same insert as updateAction. With Action-Log off there is no pool or table, so it does
     * nothing.
     */
    public static void updateActionn(String trackerId, String action, Location location, String involvedplayer, Timestamp timestamp) {
        if (!isEnabled) {
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                String sql = "INSERT INTO ActionLogs (tracker_id, action, location, involvedplayer, timestamp) VALUES (?, ?, ?, ?, ?);";

                try (Connection connection = hikari.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(sql);

                    statement.setString(1, trackerId);
                    statement.setString(2, action);
                    statement.setString(3, location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ());
                    statement.setString(4, involvedplayer);
                    statement.setTimestamp(5, timestamp);

                    // The boolean result of execute is not read, so this inserts the row just as
                    // executeUpdate does.
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Runs synchronously on the caller's thread. There is no ORDER BY, so rows come back in
     * whatever order the database returns them. Map keys match the column names.
     */
    public static ArrayList<Map<String, Object>> getActionData(String trackerId) {
        String sql = "SELECT * FROM ActionLogs WHERE tracker_id = ?;";
        ArrayList<Map<String, Object>> data = new ArrayList<>();

        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, trackerId);
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                Map<String, Object> record = new HashMap<>();
                record.put("tracker_id", resultSet.getString("tracker_id"));
                record.put("action", resultSet.getString("action"));
                record.put("location", resultSet.getString("location"));
                record.put("involvedplayer", resultSet.getString("involvedplayer"));
                record.put("timestamp", resultSet.getTimestamp("timestamp"));
                data.add(record);
            }
            statement.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty list is returned both when no rows match and when the query throws.
        return data;
    }

    /**
     * Runs synchronously and deletes every row for the tracker in one statement.
     */
    public static void removeActionData(String trackerId) {
        if (!isEnabled) {
            return;
        }
        String sql = "DELETE FROM ActionLogs WHERE tracker_id = ?;";

        try (Connection connection = hikari.getConnection()) {
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, trackerId);
            statement.execute();
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The pool is closed in finally so it shuts down even when closing the kept connection
            // throws.
            if(hikari != null) {
                hikari.close();
            }
        }
    }

}
