/*
 * Serves PlaceholderAPI requests under the fokoth prefix. Global keys, the win counts and the time
 * until the next scheduled KoTH, are checked first. Anything else is split at the first underscore
 * into a KoTH id and a key. A running KoTH answers from its own placeholder map, an idle
 * configured one answers from its config through staticPlaceholder, and an unknown KoTH or key
 * gives null.
 */
package me.norrerio.foKoTH.hook;

import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.config.KothConfig;
import me.norrerio.foKoTH.koth.ActiveKoth;
import me.norrerio.foKoTH.util.TimeUtil;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaceholderHook extends PlaceholderExpansion {
    private final FoKoTH plugin;

    public PlaceholderHook(FoKoTH plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "fokoth";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // player is null for offline players, so team_wins gives "0" and active KoTH values are
        // built without a viewer; player_wins still works by UUID.
        Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();
        String normalized = params.toLowerCase(Locale.ROOT);
        // These fixed keys are tested before the prefix and split rules below. So next_formatted
        // is the global countdown and not a KoTH called formatted, and a KoTH named next or player
        // cannot use these keys.
        if (normalized.equals("player_wins")) return offlinePlayer == null ? "0" : String.valueOf(plugin.userDataStore().playerWins(offlinePlayer.getUniqueId()));
        if (normalized.equals("team_wins")) return player == null ? "0" : String.valueOf(plugin.userDataStore().teamWins(plugin.teamService().teamName(player)));
        if (normalized.equals("next")) return String.valueOf(plugin.scheduleManager().secondsUntilNext(null, null));
        if (normalized.equals("next_formatted")) return TimeUtil.format(plugin.scheduleManager().secondsUntilNext(null, null), plugin.configService().timerFormat());
        if (normalized.startsWith("next_")) {
            // The target is cut from the original params so the id keeps its case, while the
            // suffix check ignores case. For example, next_Desert_Formatted gives target Desert
            // and a formatted countdown.
            String target = params.substring("next_".length());
            boolean formatted = target.toLowerCase(Locale.ROOT).endsWith("_formatted");
            if (formatted) target = target.substring(0, target.length() - "_formatted".length());
            int seconds = plugin.scheduleManager().secondsUntilNext(target, null);
            return formatted ? TimeUtil.format(seconds, plugin.configService().timerFormat()) : String.valueOf(seconds);
        }

        // A KoTH id therefore cannot contain an underscore: desert_capturer_name reads as id
        // desert with key capturer_name. No underscore, or a leading one, returns null, which
        // PlaceholderAPI treats as an unknown placeholder.
        int firstSeparator = params.indexOf('_');
        if (firstSeparator <= 0) return null;
        String koth = params.substring(0, firstSeparator);
        String placeholder = params.substring(firstSeparator + 1);
        ActiveKoth active = plugin.kothManager().active(koth);
        if (active != null) {
            Map<String, String> values = active.placeholders(player);
            String value = values.get(placeholder);
            // Tries the key as written, then lower-cased, so a request in capitals still matches
            // lower-case keys in the map.
            return value == null ? values.get(placeholder.toLowerCase(Locale.ROOT)) : value;
        }

        KothConfig config = plugin.kothManager().koth(koth);
        if (config == null) return null;
        return staticPlaceholder(config, placeholder);
    }

    /**
     * Builds values for a KoTH that is configured but not running. active is false, the capturer
     * keys are empty, and the time keys report the full configured durations because no countdown
     * is running. Several spellings map to each value, and an unmatched key returns null.
     */
    private String staticPlaceholder(KothConfig config, String placeholder) {
        Location center = config.zone().center();
        return switch (placeholder.toLowerCase(Locale.ROOT)) {
            case "active" -> "false";
            case "name" -> config.id();
            case "displayname", "display_name" -> config.displayName();
            // A missing zone center gives an empty world and zero coordinates instead of failing.
            case "world" -> center == null ? "" : center.getWorld().getName();
            case "x" -> center == null ? "0" : String.valueOf(center.getBlockX());
            case "y" -> center == null ? "0" : String.valueOf(center.getBlockY());
            case "z" -> center == null ? "0" : String.valueOf(center.getBlockZ());
            case "next" -> String.valueOf(plugin.scheduleManager().secondsUntilNext(null, config.id()));
            case "next_formatted" -> TimeUtil.format(plugin.scheduleManager().secondsUntilNext(null, config.id()), plugin.configService().timerFormat());
            case "capturer", "capturer_name", "capturer_team", "capturer_team_name" -> "";
            case "time", "timeleft", "time_left" -> String.valueOf(config.captureTimeSeconds());
            case "time_formatted", "timeleft_formatted", "time_left_formatted" -> TimeUtil.format(config.captureTimeSeconds(), plugin.configService().timerFormat());
            case "maxtime", "max_time", "maxtimeleft", "max_time_left" -> String.valueOf(config.maxTimeSeconds());
            case "maxtime_formatted", "max_time_formatted", "maxtimeleft_formatted", "max_time_left_formatted" -> TimeUtil.format(config.maxTimeSeconds(), plugin.configService().timerFormat());
            default -> null;
        };
    }
}
