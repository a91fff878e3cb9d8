/*
 * Holds on/off switches for optional features, each defaulting to true when read.
 */
package me.norrerio.foKoTH.config;

public record FeatureSettings(
        boolean schedules,
        boolean starterItems,
        boolean scoreboards,
        boolean bossbars,
        boolean holograms,
        boolean webhooks,
        boolean placeholderApi,
        boolean teamHooks
) {
}
