/*
 * Drives the KoTH editor's text inputs, once through native dialogs and once through the chat
 * fallback. It checks the replies players see and the values written to koths/arena.yml. Clicks on
 * 12 and 13 open the display name and capture time inputs.
 */
package me.norrerio.foKoTH.input;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import me.norrerio.foKoTH.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextInputTest {

    /**
     * Runs commands and drops lines starting with "[FoKoTH]", so only what players, the server and
     * chat show is compared.
     */
    static List<String> run(TestServer s, String... lines) {
        return s.run(lines).stream().filter(line -> !line.startsWith("[FoKoTH]")).toList();
    }

    @Test
    void nativeDialogsAskForTextAndNumbers(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            // Cancelling the dialog reopens the editor and leaves the display name unchanged, as
            // the file check below confirms.
            assertEquals(List.of("[server] Steve opened ᴇᴅɪᴛ ᴋᴏᴛʜ", "[Steve] dialog: display name", "[Steve]   Type the new display name.", "[Steve]   Expected: text with colors", "[Steve]   Value: []", "[Steve]   buttons: Save / Cancel",
                    "[Steve] FoKoTH » Cancelled.", "[server] Steve opened ᴇᴅɪᴛ ᴋᴏᴛʜ"), run(s, "as Steve /fokothadmin editor arena", "click Steve 12", "dialog Steve cancel"));
            // The capture time input accepts "2m" and stores it as 120 seconds.
            assertEquals(List.of("[Steve] dialog: capture time", "[Steve]   Enter the new capture time.", "[Steve]   Expected: 300, 10h, 1h30m, or -1", "[Steve]   Value: []", "[Steve]   buttons: Save / Cancel",
                    "[Steve] FoKoTH » Saved capture time.", "[server] Steve opened ᴇᴅɪᴛ ᴋᴏᴛʜ"), run(s, "click Steve 13", "dialog Steve submit 2m"));
            String file = s.read("koths/arena.yml");
            assertTrue(file.contains("display-name: '&#03fc88arena'") && file.contains("capture-time-seconds: 120"), file);
        }
    }

    @Test
    void chatFallbackTakesTheNextMessage(@TempDir Path dir) throws Exception {
        try (TestServer s = new TestServer(dir).start()) {
            s.koth("arena", "CAPTURE");
            s.config("native-dialogs:\n  enabled: true", "native-dialogs:\n  enabled: false").run("fokothadmin reload");
            // With native dialogs off, clicking 12 asks for the value in chat instead.
            assertEquals(List.of("[server] Steve opened ᴇᴅɪᴛ ᴋᴏᴛʜ", "[Steve] FoKoTH » Type the new display name in chat (text with colors), or cancel."), run(s, "as Steve /fokothadmin editor arena", "click Steve 12"));
            // Steve's next chat line is taken as the value and does not reach chat.
            assertEquals(List.of("[Steve] FoKoTH » Saved display name.", "[server] Steve opened ᴇᴅɪᴛ ᴋᴏᴛʜ"), run(s, "as Steve &cRed"));
            // "CANCEL" in capitals still cancels. Steve's next line "hello" is then ordinary chat,
            // so the pending input was cleared.
            assertEquals(List.of("[Steve] FoKoTH » Type the new display name in chat (text with colors), or cancel.", "[Steve] FoKoTH » Cancelled.", "[server] Steve opened ᴇᴅɪᴛ ᴋᴏᴛʜ", "[chat] <Steve> hello"),
                    run(s, "click Steve 12", "as Steve CANCEL", "as Steve hello"));
            assertTrue(s.read("koths/arena.yml").contains("display-name: '&cRed'"));
        }
    }
}
