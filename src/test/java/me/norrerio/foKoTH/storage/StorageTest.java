/*
 * Checks that win counts are written to each supported database, survive a restart and can be
 * reset. It also checks that a storage failure leaves counting in memory. Database contents are
 * read directly over JDBC and polled, because the writes can still be queued after a game ends.
 * The mysql and postgresql cases connect to servers on the local machine with a database named
 * test.
 */
package me.norrerio.foKoTH.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import me.norrerio.foKoTH.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest {

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "h2", "mysql", "postgresql"})
    void winsAreStoredAndLoadedAfterRestart(String type, @TempDir Path dir) throws Exception {
        // The port is used only by the network databases: 3306 for mysql, 5432 for postgresql.
        String port = type.equals("mysql") ? "3306" : "5432";
        // h2 is opened with an empty user name.
        String user = type.equals("postgresql") ? "postgres" : type.equals("h2") ? "" : "root";
        // The file databases are opened at the userdata path in the plugin folder under the
        // temporary directory.
        String url = type.equals("sqlite") ? "jdbc:sqlite:" + dir.resolve("plugins/FoKoTH/userdata.db")
                : type.equals("h2") ? "jdbc:h2:" + dir.toAbsolutePath().resolve("plugins/FoKoTH/userdata")
                : "jdbc:" + type + "://127.0.0.1:" + port + "/test";
        // Network databases outlive the test, so their tables are dropped first and the counts
        // start from zero.
        if (url.endsWith("/test")) {
            try (Connection connection = DriverManager.getConnection(url, user, "")) {
                connection.createStatement().execute("DROP TABLE IF EXISTS fokoth_wins, fokoth_win_history");
            }
        }
        String ready = "[FoKoTH] Storage ready (" + type + ").";
        // The config edits select the type and connection details, and switch to bukkit teams so
        // that a team row is written too.
        try (TestServer s = new TestServer(dir).config("type: sqlite", "type: " + type, "host: localhost", "host: 127.0.0.1",
                "port: 3306", "port: " + port, "database: fokoth", "database: test", "username: root", "username: " + user,
                "team-plugin: \"none\"", "team-plugin: bukkit").start()) {
            // Storage becomes ready after start, so the test waits for its ready line.
            s.await(ready);
            s.koth("arena", "CAPTURE");
            s.edit("arena", "capture-time-seconds: 180", "capture-time-seconds: 2");
            // Two 2-second captures by Steve of team Red, each within 60 ticks.
            s.run("team Steve Red", "move Steve 12 65 12", "fokothadmin start arena", "tick 60", "fokothadmin start arena", "tick 60");
            String steve = s.server.getPlayerExact("Steve").getUniqueId().toString();

            // Stopped right after the second win, whose writes are still queued.
            s.output.clear();
            s.restart();
            s.await(ready);
            // Both history rows appear after the restart, so the queued writes are not lost.
            await(url, user, "SELECT COUNT(*) FROM fokoth_win_history", "2");
            // ORDER BY scope puts PLAYER before TEAM. The player row is keyed by UUID, and the
            // team row by the lower-case team name, with Red as its name.
            assertEquals(List.of("PLAYER " + steve + " Steve 2", "TEAM red Red 2"),
                    query(url, user, "SELECT scope, subject, name, wins FROM fokoth_wins ORDER BY scope"));
            // Steve rejoins after the restart and is put back on team Red; both counts come back
            // as 2.
            s.run("join Steve", "team Steve Red");
            assertEquals(List.of("[papi] 2", "[papi] 2"), s.run("papi Steve %fokoth_player_wins%", "papi Steve %fokoth_team_wins%"));
            // resetwins shows 0 at once, while the PLAYER rows are removed from the database
            // later, hence the polling.
            assertEquals(List.of("[console] FoKoTH » Reset the wins of Steve.", "[papi] 0"),
                    s.run("fokothadmin resetwins Steve", "papi Steve %fokoth_player_wins%"));
            await(url, user, "SELECT COUNT(*) FROM fokoth_wins WHERE scope = ?", "0", "PLAYER");
        }
    }

    @Test
    void failedStorageKeepsCountingInMemory(@TempDir Path dir) throws Exception {
        // Each case uses its own subfolder of the temporary directory.
        try (TestServer s = new TestServer(dir.resolve("mongo")).config("type: sqlite", "type: mongo").start()) {
            // An unknown storage type fails with a warning, yet the win is still counted in memory
            // and player wins reads 1.
            s.await("[FoKoTH] [WARN] Storage failed: unknown storage type mongo");
            s.koth("arena", "CAPTURE");
            s.edit("arena", "capture-time-seconds: 180", "capture-time-seconds: 2");
            assertTrue(s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 60").contains("[Steve] FoKoTH » arena was captured by Steve!"));
            assertTrue(s.run("papi Steve %fokoth_player_wins%").contains("[papi] 1"));
        }
        // The mysql case fails on a wrong password and reports the access-denied message in its
        // warning.
        try (TestServer s = new TestServer(dir.resolve("mysql")).config("type: sqlite", "type: mysql", "host: localhost",
                "host: 127.0.0.1", "database: fokoth", "database: test", "password: \"\"", "password: wrong").start()) {
            s.await("[FoKoTH] [WARN] Storage failed: Access denied for user 'root'");
        }
    }

    /**
     * Binds the values to the ? parameters as strings, in order, and returns each row as its
     * columns joined by spaces.
     */
    private static List<String> query(String url, String user, String sql, String... values) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(url, user, "")) {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) columns.add(result.getString(i));
                rows.add(String.join(" ", columns));
            }
        }
        return rows;
    }

    /**
     * Polls every 50 ms, up to 100 times (about 5 seconds), until the query returns the single
     * expected count. The final assert then reports the last result if it never matched.
     */
    private static void await(String url, String user, String sql, String count, String... values) throws Exception {
        for (int i = 0; i < 100 && !query(url, user, sql, values).equals(List.of(count)); i++) Thread.sleep(50);
        assertEquals(List.of(count), query(url, user, sql, values));
    }
}
