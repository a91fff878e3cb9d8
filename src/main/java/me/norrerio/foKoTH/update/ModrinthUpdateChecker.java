/*
 * Builds a GET request to the configured version-list address, sends it asynchronously, and turns
 * every outcome into an UpdateResult. The first entry that qualifies becomes the latest version
 * and is compared with the running one. finish stores the result in lastResult before handing it
 * to the callback on the server thread, so lastResult is readable at any time.
 */
package me.norrerio.foKoTH.update;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks Modrinth's version list (config.yml update-checker.url) for the newest version and compares
 * it with the plugin's own.
 */
public final class ModrinthUpdateChecker {

    private static final String DEFAULT_URL = "https://api.modrinth.com/v2/project/fokoth/version";
    private static final String PROJECT_URL = "https://modrinth.com/plugin/fokoth";

    private final JavaPlugin plugin;
    private final MessageService messages;
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    /**
     * Volatile because it is written from the HTTP client's thread and read from the server
     * thread.
     */
    private volatile UpdateResult lastResult = UpdateResult.failed("not checked yet");

    public ModrinthUpdateChecker(JavaPlugin plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    /**
     * Fetches the version list off the server thread; the result is kept as lastResult and handed
     * to the callback on the server thread. Versions are listed newest first; pre-releases (beta,
     * alpha) count only with includePrereleases.
     */
    public void checkAsync(boolean includePrereleases, Consumer<UpdateResult> callback) {
        String current = plugin.getDescription().getVersion();
        HttpRequest request;
        try {
            // A malformed address from config, or an unsupported scheme, throws
            // IllegalArgumentException here and is reported as a failed result without sending
            // anything.
            request = HttpRequest.newBuilder(URI.create(plugin.getConfig().getString("update-checker.url", DEFAULT_URL)))
                    .timeout(Duration.ofSeconds(10))
                    .header("User-Agent", plugin.getName() + "/" + current)
                    .GET()
                    .build();
        } catch (IllegalArgumentException ex) {
            finish(UpdateResult.failed(ex.getMessage()), callback);
            return;
        }
        // handle maps errors and responses alike to an UpdateResult, so thenAccept runs on every
        // outcome.
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).handle((response, error) -> {
            if (error != null) {
                // When the error has no message, the throwable's own text is used instead.
                return UpdateResult.failed(String.valueOf(error.getMessage() == null ? error : error.getMessage()));
            }
            if (response.statusCode() != 200) {
                return UpdateResult.failed("HTTP " + response.statusCode());
            }
            try {
                // Starting from the current version means an empty list, or one with no qualifying
                // entry, reports no update.
                String latest = current;
                for (JsonElement version : JsonParser.parseString(response.body()).getAsJsonArray()) {
                    // An entry without version_type counts as a release.
                    String type = version.getAsJsonObject().has("version_type") ? version.getAsJsonObject().get("version_type").getAsString() : "release";
                    if (includePrereleases || type.equals("release")) {
                        latest = version.getAsJsonObject().get("version_number").getAsString();
                        // Stops at the first qualifying entry, which relies on the list being
                        // newest first.
                        break;
                    }
                }
                return new UpdateResult(true, compare(latest, current) > 0, latest, null);
            } catch (RuntimeException ex) {
                // Covers a body that is not an array, entries without version_number, and version
                // parts too large for a long in compare.
                return UpdateResult.failed("unreadable version list: " + ex.getMessage());
            }
        }).thenAccept(result -> finish(result, callback));
    }

    private void finish(UpdateResult result, Consumer<UpdateResult> callback) {
        lastResult = result;
        // Scheduling a task for a disabled plugin is refused by Bukkit, so the callback is skipped
        // then, but lastResult is still set.
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(result));
        }
    }

    public UpdateResult lastResult() {
        return lastResult;
    }

    public String projectUrl() {
        return PROJECT_URL;
    }

    /**
     * Compares the numbers in two versions in order: "1.10.0" is newer than "1.9.2", and "1.2" equals
     * "1.2.0".
     */
    static int compare(String a, String b) {
        // Letters and other symbols are stripped first, so "v1.10.0" becomes "1.10.0". Against
        // "1.9.2", the first parts are 1 and 1, then 10 beats 9, giving a positive result.
        String[] left = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] right = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // Missing or empty parts count as 0.
            long x = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long y = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }
}
