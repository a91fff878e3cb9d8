package me.norrerio.foKoTH.webhook;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import me.norrerio.foKoTH.config.DiscordWebhookSettings;
import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Posts a KoTH's webhook.<event> payload to the Discord webhook URL. Posting happens off the
 * server thread; a failure is only logged.
 */
public final class WebhookService {

    private final JavaPlugin plugin;
    private final MessageService messages;
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    public WebhookService(JavaPlugin plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    /**
     * Sends nothing unless webhooks are enabled with a URL, the event's notify switch is on and the
     * KoTH has a payload for the event whose enabled flag is not false. The body holds the content
     * and one embed with the title and colour; %key% placeholders are filled and colour codes
     * stripped.
     */
    public void send(DiscordWebhookSettings settings, ConfigurationSection webhooks, String event, Map<String, String> placeholders) {
        if (settings == null || !settings.enabled() || settings.url() == null || settings.url().isBlank() || !settings.shouldNotify(event)) {
            return;
        }
        ConfigurationSection payload = webhooks == null ? null : webhooks.getConfigurationSection(event);
        if (payload == null || !payload.getBoolean("enabled", true)) {
            return;
        }
        JsonObject body = new JsonObject();
        String content = apply(payload.getString("content", ""), placeholders);
        if (!content.isBlank()) {
            body.addProperty("content", content);
        }
        JsonObject embed = new JsonObject();
        embed.addProperty("title", apply(payload.getString("title.text", ""), placeholders));
        embed.addProperty("color", color(payload.getString("color", "#03fc88")));
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        body.add("embeds", embeds);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(settings.url()))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            client.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null) {
                    messages.warn("console.webhook-failed", "event", event, "error", String.valueOf(error.getMessage()));
                } else if (response.statusCode() >= 300) {
                    messages.warn("console.webhook-failed", "event", event, "error", "HTTP " + response.statusCode());
                }
            });
        } catch (IllegalArgumentException ex) {
            messages.warn("console.webhook-failed", "event", event, "error", ex.getMessage());
        }
    }

    private String apply(String template, Map<String, String> placeholders) {
        String out = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            out = out.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return messages.strip(out);
    }

    /**
     * "#03fc88" as Discord's integer colour; unreadable text gives the theme colour.
     */
    private int color(String hex) {
        try {
            return Integer.parseInt(hex.replace("#", "").trim(), 16);
        } catch (NumberFormatException ex) {
            return 0x03fc88;
        }
    }
}
