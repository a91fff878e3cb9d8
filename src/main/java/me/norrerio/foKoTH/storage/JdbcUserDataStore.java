/*
 * Keeps win counts per player and per team in memory and mirrors them to a JDBC database, which is
 * SQLite, H2, MySQL or PostgreSQL depending on the configured type. All database work is queued on
 * one worker thread. As a result, the connect, create-table and load steps from start run before
 * any later write, and writes run in the order they were submitted against the single shared
 * connection. Counts are read only from the in-memory maps, which loadCache fills on the worker.
 * close drains the queue and then closes the connection.
 */
package me.norrerio.foKoTH.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.config.StorageSettings;
import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class JdbcUserDataStore
{
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final ConfigService config;
    /**
     * A single thread serializes all access to the one connection; making it a daemon keeps it
     * from holding the JVM open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FoKoTH-UserData");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<UUID, Integer> playerWins = new ConcurrentHashMap<>();
    /**
     * Team keys are lowercased, so "Red" and "red" share one count.
     */
    private final Map<String, Integer> teamWins = new ConcurrentHashMap<>();
    /**
     * volatile because the worker assigns it while close reads it on the caller's thread.
     */
    private volatile Connection connection;

    public JdbcUserDataStore(JavaPlugin plugin, MessageService messages, ConfigService config)
    {
        this.plugin = plugin;
        this.messages = messages;
        this.config = config;
    }

    public void start()
    {
        // Returns at once. Any failure while connecting, creating tables or loading is reported
        // through console.storage-failed with the exception message.
        CompletableFuture.runAsync(() -> {
            try
            {
                connect();
                createTables();
                loadCache();
                this.messages.log("console.storage-ready", "type", this.config.storage().type());
            }
            catch (Exception ex)
            {
                this.messages.warn("console.storage-failed", "error", ex.getMessage());
            }
        }, this.executor);
    }

    public void close()
    {
        // shutdown lets the worker finish the queued connect, writes and resets before the
        // connection is closed.
        this.executor.shutdown();

        try
        {
            // Waits at most ten seconds; on interrupt the flag is restored so the caller can still
            // see it.
            this.executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }

        try
        {
            if (this.connection != null)
            {
                this.connection.close();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public int playerWins(UUID uuid)
    {
        return this.playerWins.getOrDefault(uuid, 0);
    }

    public int teamWins(String team)
    {
        // A null team maps to the empty key, which recordWin never writes, so it reads 0.
        return this.teamWins.getOrDefault(team == null ? "" : team.toLowerCase(Locale.ROOT), 0);
    }

    public void recordWin(Player player, String team, String koth, String mode)
    {
        UUID uuid = player.getUniqueId();
        // The cache is bumped right away so callers see the new count immediately; the database
        // write happens later on the worker.
        this.playerWins.merge(uuid, 1, Integer::sum);

        if (team != null && !team.isBlank())
        {
            this.teamWins.merge(team.toLowerCase(Locale.ROOT), 1, Integer::sum);
        }

        CompletableFuture.runAsync(() -> {
            try
            {
                // The row stores the cached total at the moment the task runs, not an increment;
                // for example, a cache at 4 is merged to 5 and the row becomes wins = 5.
                upsertWin("PLAYER", uuid.toString(), player.getName(), playerWins(uuid));

                if (team != null && !team.isBlank())
                {
                    // The subject is the lowercased key, while the name column keeps the team's
                    // original spelling.
                    upsertWin("TEAM", team.toLowerCase(Locale.ROOT), team, teamWins(team));
                }

                // Each win also adds one history row; team_name may be null for a win without a
                // team.
                insertHistory(uuid, player.getName(), team, koth, mode);
            }
            catch (Exception ex)
            {
                this.messages.warn("console.storage-failed", "error", ex.getMessage());
            }
        }, this.executor);
    }

    public void resetWins(OfflinePlayer player)
    {
        // Only the cached player total and its PLAYER row are removed; team counts and history
        // rows stay.
        if (player.getUniqueId() != null)
        {
            this.playerWins.remove(player.getUniqueId());
        }

        CompletableFuture.runAsync(() -> {
            try (PreparedStatement statement = this.connection.prepareStatement("DELETE FROM fokoth_wins WHERE scope = ? AND subject = ?"))
            {
                statement.setString(1, "PLAYER");
                statement.setString(2, player.getUniqueId().toString());
                statement.executeUpdate();
            }
            catch (Exception ex)
            {
                this.messages.warn("console.storage-failed", "error", ex.getMessage());
            }
        }, this.executor);
    }

    private void connect() throws Exception
    {
        StorageSettings settings = this.config.storage();
        String type = settings.type();

        // Storage types are compared case-sensitively; any other value falls through to the
        // exception at the end.
        if (type.equals("sqlite"))
        {
            File file = new File(this.plugin.getDataFolder(), "userdata.db");
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            // WAL mode plus a 5000 ms busy timeout, applied on the fresh connection.
            optimizeSqlite();
            return;
        }

        if (type.equals("h2"))
        {
            this.connection = DriverManager.getConnection("jdbc:h2:" + new File(this.plugin.getDataFolder(), "userdata").getAbsolutePath());
            return;
        }

        if (type.equals("mysql"))
        {
            this.connection = DriverManager.getConnection("jdbc:mysql://" + settings.host() + ":" + settings.port() + "/"
                    + settings.database() + "?useSSL=" + settings.useSsl(), settings.username(), settings.password());
            return;
        }

        if (type.equals("postgresql") || type.equals("postgres"))
        {
            this.connection = DriverManager.getConnection("jdbc:postgresql://" + settings.host() + ":" + settings.port()
                    + "/" + settings.database(), settings.username(), settings.password());
            return;
        }

        // Thrown inside start's task, so an unknown type ends up as a storage-failed warning.
        throw new IllegalArgumentException("unknown storage type " + type);
    }

    private void optimizeSqlite() throws Exception
    {
        try (Statement statement = this.connection.createStatement())
        {
            statement.execute("PRAGMA journal_mode=WAL");
            statement.execute("PRAGMA busy_timeout=5000");
        }
    }

    private void createTables() throws Exception
    {
        try (Statement statement = this.connection.createStatement())
        {
            // The primary key (scope, subject) allows one total per player UUID or per lowercased
            // team.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS fokoth_wins ("
                    + "scope VARCHAR(16) NOT NULL, subject VARCHAR(128) NOT NULL, name VARCHAR(128) NOT NULL, wins INTEGER NOT NULL, PRIMARY KEY(scope, subject))");
            // won_at holds epoch milliseconds.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS fokoth_win_history ("
                    + "player_uuid VARCHAR(64) NOT NULL, player_name VARCHAR(128) NOT NULL, team_name VARCHAR(128), koth VARCHAR(64) NOT NULL, mode VARCHAR(16) NOT NULL, won_at BIGINT NOT NULL)");
        }
    }

    private void loadCache() throws Exception
    {
        try (Statement statement = this.connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT scope, subject, name, wins FROM fokoth_wins"))
        {
            while (rs.next())
            {
                // Scope is matched ignoring case, and rows with other scopes are skipped. A PLAYER
                // subject that is not a valid UUID makes UUID.fromString throw, which ends the
                // load; rows read before it stay in the maps.
                if (rs.getString("scope").equalsIgnoreCase("PLAYER"))
                {
                    this.playerWins.put(UUID.fromString(rs.getString("subject")), rs.getInt("wins"));
                }
                else if (rs.getString("scope").equalsIgnoreCase("TEAM"))
                {
                    this.teamWins.put(rs.getString("subject").toLowerCase(Locale.ROOT), rs.getInt("wins"));
                }
            }
        }
    }

    private void upsertWin(String scope, String subject, String name, int wins) throws Exception
    {
        // Deleting and then inserting replaces the row using only plain DELETE and INSERT
        // statements.
        try (PreparedStatement delete = this.connection.prepareStatement("DELETE FROM fokoth_wins WHERE scope = ? AND subject = ?"))
        {
            delete.setString(1, scope);
            delete.setString(2, subject);
            delete.executeUpdate();
        }

        try (PreparedStatement insert = this.connection.prepareStatement("INSERT INTO fokoth_wins(scope, subject, name, wins) VALUES (?, ?, ?, ?)"))
        {
            insert.setString(1, scope);
            insert.setString(2, subject);
            insert.setString(3, name);
            insert.setInt(4, wins);
            insert.executeUpdate();
        }
    }

    private void insertHistory(UUID uuid, String playerName, String team, String koth, String mode) throws Exception
    {
        try (PreparedStatement insert = this.connection.prepareStatement("INSERT INTO fokoth_win_history(player_uuid, player_name, team_name, koth, mode, won_at) VALUES (?, ?, ?, ?, ?, ?)"))
        {
            insert.setString(1, uuid.toString());
            insert.setString(2, playerName);
            insert.setString(3, team);
            insert.setString(4, koth);
            insert.setString(5, mode);
            // The time recorded is when the worker writes the row, which can be later than the win
            // itself.
            insert.setLong(6, System.currentTimeMillis());
            insert.executeUpdate();
        }
    }
}
