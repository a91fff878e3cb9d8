/*
 * Starts the plugin in a temporary folder and checks four things: enabling writes the default
 * files and logs that it is enabled, stopping logs that it is disabled, and a restart reads
 * messages.yml as it was edited rather than replacing it with the defaults.
 */
package me.norrerio.foKoTH;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginLifecycleTest {

    @Test
    void enableWritesDefaultsOnceAndDisableLogsShutdown(@TempDir Path dir) throws Exception {
        try (TestServer server = new TestServer(dir).start()) {
            assertTrue(server.all().contains("[FoKoTH] FoKoTH 1.0.0 enabled."));
            for (String file : List.of("config.yml", "messages.yml", "guis/editor.yml", "dialogs/editor-text-input.yml", "dialogs/editor-number-input.yml", "koths")) {
                assertTrue(Files.exists(server.data.resolve(file)), file);
            }
            assertEquals(List.of("[console] FoKoTH » No KoTHs have been created yet."), server.run("fokothadmin list"));
            server.run("stop");
            assertTrue(server.all().endsWith("[FoKoTH] FoKoTH disabled."));

            // Only one message changes before the restart, so the next list command shows whether
            // messages are read again from disk on enable and whether the edited file survived.
            server.write("messages.yml", server.read("messages.yml").replace("No KoTHs have been created yet.", "Nothing here."));
            server.restart();
            assertEquals(List.of("[console] FoKoTH » Nothing here."), server.run("fokothadmin list"));
        }
    }
}
