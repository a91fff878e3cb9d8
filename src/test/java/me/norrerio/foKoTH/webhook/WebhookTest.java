/*
 * Runs a CAPTURE-mode KoTH named arena on the test server and reads the Discord posts that its
 * HTTP endpoint logs as "[discord] POST <body>". With webhooks turned on, each game event yields
 * one exact JSON embed. Event switches, the default config, the webhooks switch and a URL that
 * cannot be reached each keep posts out, while the game itself still runs. Posts are compared
 * sorted, so the tests do not depend on the order in which they arrive.
 */
package me.norrerio.foKoTH.webhook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import me.norrerio.foKoTH.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebhookTest {

    /**
     * These bodies are reused across tests or appear twice in one run. The comparison is by exact
     * text, so key order and color values must match what the plugin sends.
     */
    private static final String CAPTURE_START = "{\"embeds\":[{\"title\":\"arena - CAPTURE STARTED\",\"color\":4116366}]}";
    private static final String START = "{\"content\":\"Get ready!\",\"embeds\":[{\"title\":\"arena - STARTED\",\"color\":261256}]}";
    private static final String CAPTURED = "{\"content\":\":tada:\",\"embeds\":[{\"title\":\"arena - CAPTURED\",\"color\":4116366}]}";

    @Test
    void gameEventsArePostedToDiscord(@TempDir Path dir) throws Exception {
        try (InputStream shipped = WebhookTest.class.getResourceAsStream("/config.yml")) {
            // The bundled config.yml must hold an empty url at two-space indent. The enabled tests
            // below only swap the enabled flag, so posts go to the URL the test server supplies.
            assertTrue(new String(shipped.readAllBytes(), StandardCharsets.UTF_8).contains("\n  url: \"\"\n"), "the shipped webhook URL is empty");
        }
        try (TestServer s = server(new TestServer(dir), "enabled: false", "enabled: true")) {
            // Steve holds the point for 19 ticks, steps off for 19, then returns for 40 ticks, the
            // 2-second capture time at 20 ticks a second. This yields start, capture start,
            // capture stop, capture start again, captured, and then stopped.
            s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 19", "move Steve 0 64 0", "tick 19", "move Steve 12 65 12", "tick 40");
            List<String> expected = List.of(START, CAPTURE_START, "{\"embeds\":[{\"title\":\"arena - CAPTURE STOPPED\",\"color\":16735603}]}",
                    CAPTURE_START, CAPTURED, "{\"embeds\":[{\"title\":\"arena - STOPPED\",\"color\":16735603}]}");
            // Waits for every expected post before the exact comparison, which also fails on extra
            // or repeated posts.
            for (String body : expected) s.await("[discord] POST " + body);
            assertEquals(expected.stream().sorted().toList(), posts(s));
        }
    }

    @Test
    void switchesAndFailuresLeavePostsOut(@TempDir Path dir) throws Exception {
        // Capture-start posts and the arena's stop post are turned off, leaving only START and
        // CAPTURED.
        try (TestServer s = server(new TestServer(dir.resolve("a")), "enabled: false", "enabled: true", "capture-start: true", "capture-start: false")) {
            s.edit("arena", "  stop:\n    enabled: true", "  stop:\n    enabled: false");
            s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 40");
            s.await("[discord] POST " + CAPTURED);
            // Waiting on CAPTURED alone cannot show that nothing else is posted, so the pause
            // gives a stray post time to be logged.
            Thread.sleep(300);
            assertEquals(Stream.of(START, CAPTURED).sorted().toList(), posts(s));
        }
        // Two setups that must post nothing: the default config, and webhooks enabled but with the
        // webhooks switch turned to false. config.length names the run's directory, giving 0 and
        // 4.
        for (String[] config : List.of(new String[0], new String[] {"enabled: false", "enabled: true", "webhooks: true", "webhooks: false"})) {
            try (TestServer s = server(new TestServer(dir.resolve(config.length + "")), config)) {
                // The capture message shows that the game ran even though nothing was posted.
                assertTrue(s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 40").contains("[Steve] FoKoTH » arena was captured by Steve!"));
                Thread.sleep(300);
                assertEquals(List.of(), posts(s));
            }
        }
        TestServer failing = new TestServer(dir.resolve("failing"));
        // The Discord URL becomes port 1 on localhost, so the start post fails and logs a warning,
        // yet the capture still completes.
        try (TestServer s = server(failing, "enabled: false", "enabled: true", failing.http.discordUrl(), "http://127.0.0.1:1/x")) {
            s.run("fokothadmin start arena", "move Steve 12 65 12", "tick 40");
            s.await("[FoKoTH] [WARN] Discord webhook post for start failed: ");
            assertTrue(s.all().contains("[Steve] FoKoTH » arena was captured by Steve!"));
        }
    }

    /**
     * Applies the config pairs, starts the server, creates arena in CAPTURE mode, and then cuts
     * its capture time from 180 to 2 seconds. The edit relies on a new arena holding
     * capture-time-seconds: 180.
     */
    private static TestServer server(TestServer s, String... config) throws Exception {
        s.config(config).start();
        s.koth("arena", "CAPTURE");
        s.edit("arena", "capture-time-seconds: 180", "capture-time-seconds: 2");
        return s;
    }

    private static List<String> posts(TestServer s) {
        // substring(15) drops the 15-character "[discord] POST " prefix, leaving only the JSON
        // body.
        return Stream.of(s.all().split("\n")).filter(line -> line.startsWith("[discord] POST ")).map(line -> line.substring(15)).sorted().toList();
    }
}
