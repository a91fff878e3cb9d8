/* Stand-ins for Discord's webhook receiver and Modrinth's version API, written from FoKoTH's calls. */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Two small HTTP servers on 127.0.0.1: a Discord webhook receiver that prints each body posted to
 * it, and a Modrinth version list (GET /v2/project/NAME/version) of what `publish` gave it, newest
 * first. Published versions are kept in modrinth-versions.txt in the server folder, so they are
 * listed from the start of the next run.
 */
public final class HttpStandIns {
    private final StandInServer server;
    private final File versionsFile;
    private final List<String> versions = new ArrayList<>();
    private final HttpServer discord;
    private final HttpServer modrinth;

    /** Port 0 takes any free port. */
    public HttpStandIns(StandInServer server, File folder, int discordPort, int modrinthPort) throws IOException {
        this.server = server;
        this.versionsFile = new File(folder, "modrinth-versions.txt");
        if (versionsFile.isFile()) versions.addAll(Files.readAllLines(versionsFile.toPath()));
        discord = HttpServer.create(new InetSocketAddress("127.0.0.1", discordPort), 0);
        discord.createContext("/", this::discord);
        discord.start();
        modrinth = HttpServer.create(new InetSocketAddress("127.0.0.1", modrinthPort), 0);
        modrinth.createContext("/v2/project/", this::modrinth);
        modrinth.start();
    }

    public String discordUrl() { return "http://127.0.0.1:" + discord.getAddress().getPort() + "/webhook"; }
    public String modrinthUrl() { return "http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2/project/fokoth/version"; }

    public synchronized void publish(String version) {
        versions.add(0, version);
        try {
            versionsFile.getParentFile().mkdirs();
            Files.write(versionsFile.toPath(), versions);
        } catch (IOException ex) {
            server.print("[modrinth] cannot save " + versionsFile + ": " + ex);
        }
        server.print("[modrinth] newest version is now " + version);
    }

    private void discord(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        server.print("[discord] " + exchange.getRequestMethod() + " " + body);
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private void modrinth(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (String version : versions) {
                JsonObject entry = new JsonObject();
                entry.addProperty("version_number", version);
                entry.addProperty("version_type", "release");
                list.add(entry);
            }
        }
        byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void close() {
        discord.stop(0);
        modrinth.stop(0);
    }
}
