/*
 * Holds Discord webhook settings; shouldNotify treats an event missing from the map as enabled.
 */
package me.norrerio.foKoTH.config;

import java.util.Map;

public record DiscordWebhookSettings(
        boolean configured,
        boolean enabled,
        String url,
        Map<String, Boolean> eventNotifications
) {

    public boolean shouldNotify(String event) {
        return eventNotifications.getOrDefault(event, true);
    }
}
