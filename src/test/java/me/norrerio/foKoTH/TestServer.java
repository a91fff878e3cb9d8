package me.norrerio.foKoTH;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Console;
import standin.HttpStandIns;
import standin.StandInServer;

/**
 * The stand-in server in this JVM, with the plugin loaded from the test classpath as the server
 * loads it, fed console lines. Its config points the webhook and update URLs at the HTTP
 * stand-ins.
 */
public final class TestServer implements AutoCloseable {
    public final Path folder;
    public final Path data;
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public StandInServer server;
    public HttpStandIns http;
    private Console console;
    private int started;

    public TestServer(Path folder) throws IOException {
        this.folder = folder;
        this.data = folder.resolve("plugins/FoKoTH");
        server = new StandInServer(folder.toFile(), output::add);
        http = new HttpStandIns(server, folder.toFile(), 0, 0);
        console = new Console(server, http);
        if (!Files.exists(data.resolve("config.yml"))) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                write("config.yml", new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("url: \"\"", "url: \"" + http.discordUrl() + "\"")
                        .replace("https://api.modrinth.com/v2/project/fokoth/version", http.modrinthUrl()));
            }
        }
    }

    /** Replaces text in config.yml, pairs of old and new. */
    public TestServer config(String... pairs) throws IOException {
        String text = read("config.yml");
        for (int i = 0; i < pairs.length; i += 2) {
            if (!text.contains(pairs[i])) throw new IllegalArgumentException("config.yml has no " + pairs[i]);
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        write("config.yml", text);
        return this;
    }

    /** Loads the plugin and ticks until storage and the update check, both off the server thread, have logged. */
    public TestServer start() throws Exception {
        started = output.size();
        server.loadPlugin(getClass().getClassLoader());
        for (int i = 0; i < 200 && !(logged("] Storage ") && (logged("up to date") || logged("newer FoKoTH") || logged("Update check failed"))); i++) {
            Thread.sleep(25);
            server.tick(1);
        }
        return this;
    }

    /** Stops this server and starts a new one on the same folder. */
    public TestServer restart() throws Exception {
        close();
        server = new StandInServer(folder.toFile(), output::add);
        http = new HttpStandIns(server, folder.toFile(), 0, 0);
        console = new Console(server, http);
        return start();
    }

    /** Runs console lines and returns what they printed. */
    public List<String> run(String... lines) {
        int mark = output.size();
        for (String line : lines) console.run(line);
        return List.copyOf(output.subList(mark, output.size()));
    }

    public String all() {
        synchronized (output) {
            return String.join("\n", output);
        }
    }

    /** Ticks until a line containing the text has been printed, for work done off the server thread. */
    public void await(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !all().contains(text); i++) {
            Thread.sleep(50);
            server.tick(1);
        }
        if (!all().contains(text)) throw new AssertionError("never printed: " + text + "\n" + all());
    }

    /** A wand zone from 10 64 10 to 14 68 14 in world, made into a KoTH by the op Steve. */
    public void koth(String name, String mode) {
        if (server.getPlayerExact("Steve") == null) run("join Steve op");
        run("as Steve /fokothadmin wand", "use Steve 0 left 10 64 10", "use Steve 0 right 14 68 14", "as Steve /fokothadmin create " + name + " " + mode);
    }

    /** Replaces text in a KoTH's file, pairs of old and new, and reloads. */
    public void edit(String koth, String... pairs) throws IOException {
        String path = "koths/" + koth + ".yml";
        String text = read(path);
        for (int i = 0; i < pairs.length; i += 2) {
            if (!text.contains(pairs[i])) throw new IllegalArgumentException(path + " has no " + pairs[i]);
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        write(path, text);
        run("fokothadmin reload");
    }

    public String read(String path) throws IOException {
        return Files.readString(data.resolve(path));
    }

    public void write(String path, String text) throws IOException {
        Files.createDirectories(data.resolve(path).getParent());
        Files.writeString(data.resolve(path), text);
    }

    public FoKoTH plugin() {
        return (FoKoTH) server.plugin();
    }

    private boolean logged(String text) {
        List<String> lines = List.copyOf(output);
        return lines.subList(started, lines.size()).stream().anyMatch(line -> line.contains(text));
    }

    @Override
    public void close() throws InterruptedException {
        server.stop();
        http.close();
    }
}
