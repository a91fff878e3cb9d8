/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in server: java -jar standin-server.jar PLUGIN_JAR [FOLDER], then reads console
 * lines from standard input until `stop` or the end of input.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args.length > 0 ? args[0] : "target/FoKoTH.jar");
        File folder = new File(args.length > 1 ? args[1] : "run");
        StandInServer server = new StandInServer(folder, System.out::println);
        HttpStandIns http = new HttpStandIns(server, folder, 8089, 8090);
        server.print("[server] discord webhook receiver: " + http.discordUrl());
        server.print("[server] modrinth version list: " + http.modrinthUrl());
        server.loadPluginJar(jar);
        server.print("[server] ready; type a console line (see README), or stop");
        Console console = new Console(server, http);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            server.print("> " + line);
            running = console.run(line);
        }
        if (running) server.stop();
        http.close();
        System.exit(0);
    }
}
