/*
 * Tests the update check run when the plugin starts, using versions published on the test server's
 * HTTP endpoint. A newer version is logged and told only to operators who join. The same version
 * is logged as up to date. A check URL that cannot be reached logs a failure and tells no one.
 * Publishing has to happen before start so the version is in place when the plugin checks.
 */
package me.norrerio.foKoTH.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckTest {

    @Test
    void newerVersionIsLoggedAndToldToJoiningOps(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.http.publish("9.0.0");
            s.start();
            s.await("[FoKoTH] A newer FoKoTH version is out: 9.0.0");
            // Alex joins as an operator and receives exactly one line: the notice with the project
            // link.
            assertEquals(List.of("[Alex] FoKoTH » FoKoTH 9.0.0 is out. Click to open the project page. <https://modrinth.com/plugin/fokoth>"),
                    told("Alex", s.run("join Alex op", "tick 40")));
            // Bob joins without op, so no line in the output is addressed to him.
            assertEquals(List.of(), told("Bob", s.run("join Bob", "tick 40")));
        }
    }

    @Test
    void sameVersionIsCurrentAndFailedCheckTellsNoOne(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir.resolve("current"))) {
            s.http.publish("1.0.0");
            s.start().await("[FoKoTH] FoKoTH is up to date.");
        }
        TestServer failing = new TestServer(dir.resolve("failing"));
        // config takes find-and-replace pairs, as WebhookTest also uses it. Here the Modrinth URL
        // becomes port 1 on localhost, so the check fails, as the awaited log line shows.
        try (TestServer s = failing.config(failing.http.modrinthUrl(), "http://127.0.0.1:1/x").start()) {
            s.await("[FoKoTH] Update check failed: ");
            assertEquals(List.of(), told("Alex", s.run("join Alex op", "tick 40")));
        }
    }

    /**
     * Keeps only the output lines that start with the player's name in brackets, so "[Alex] FoKoTH
     * » ..." is kept for Alex and dropped for Bob.
     */
    private static List<String> told(String player, List<String> output) {
        return output.stream().filter(line -> line.startsWith("[" + player + "]")).toList();
    }
}
