/*
 * Resolves a player's team name through the team hook chosen in config. reload, which the
 * constructor also runs, caches the hook name. teamName then applies the feature and per-hook
 * switches, tries the matching external plugin by reflection, and falls back to Bukkit scoreboard
 * teams when that yields nothing. Any failure while calling a reflected API collapses to an empty
 * name.
 */
package me.norrerio.foKoTH.hook;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import me.norrerio.foKoTH.config.ConfigService;
import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;

public final class TeamService {
    private final JavaPlugin plugin;
    private final MessageService messages;
    private final ConfigService config;
    private String hook;

    public TeamService(JavaPlugin plugin, MessageService messages, ConfigService config) {
        this.plugin = plugin;
        this.messages = messages;
        this.config = config;
        reload();
    }

    /**
     * Call this after config changes; until then teamName keeps using the hook read last.
     */
    public void reload() {
        hook = config.teamHook();
        messages.log("console.hook-selected", "hook", hook);
    }

    public String teamName(Player player) {
        // An empty string, never null, is the "no team" result throughout.
        if (!config.features().teamHooks() || player == null || hook == null || hook.equalsIgnoreCase("none")) return "";
        // The per-hook switch is keyed by the hook name exactly as configured, not lower-cased,
        // and a missing key counts as enabled.
        if (!plugin.getConfig().getBoolean("hook-settings." + hook, true)) return "";
        String normalized = hook.toLowerCase(Locale.ROOT);
        if (normalized.equals("bukkit")) return bukkitTeam(player);
        // Any hook other than bukkit goes through reflection. An unknown name or an empty result
        // still ends in the scoreboard lookup, so a player with no party keeps their scoreboard
        // team if they have one.
        String reflected = reflectedTeam(player, normalized);
        if (!reflected.isEmpty()) return reflected;
        return bukkitTeam(player);
    }

    /**
     * Prefixes the name with the team and a space when there is one; player must be non-null,
     * because getName is always called.
     */
    public String display(Player player) {
        String team = teamName(player);
        return team.isEmpty() ? player.getName() : team + " " + player.getName();
    }

    private String bukkitTeam(Player player) {
        Team team = player.getScoreboard().getEntryTeam(player.getName());
        // A running KoTH's sidebar is a new scoreboard without teams, so the main scoreboard's
        // team counts while the player views it.
        if (team == null) team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
        // Returns the team's internal name, not its display name or prefix.
        return team == null ? "" : team.getName();
    }

    /**
     * Catching Throwable also covers linkage errors when the target plugin is absent or
     * incompatible. It also covers a NullPointerException when an intermediate lookup, such as the
     * party player, returns null.
     */
    private String reflectedTeam(Player player, String normalized) {
        try {
            return switch (normalized) {
                case "betterteams" -> betterTeams(player);
                case "towny", "towny advanced" -> towny(player);
                case "kingdomsx" -> kingdoms(player);
                case "parties" -> parties(player);
                case "foteams" -> foTeams(player);
                default -> "";
            };
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Calls the static getTeam(Player); nameFrom turns a null result into an empty name.
     */
    private String betterTeams(Player player) throws Exception {
        Class<?> teamClass = Class.forName("com.booksaw.betterTeams.Team");
        Method getTeam = teamClass.getMethod("getTeam", Player.class);
        Object team = getTeam.invoke(null, player);
        return nameFrom(team);
    }

    /**
     * The chain is getInstance, then getResident(Player), then getTownOrNull. A null resident
     * returns early, and a null town becomes empty in nameFrom.
     */
    private String towny(Player player) throws Exception {
        Class<?> apiClass = Class.forName("com.palmergames.bukkit.towny.TownyAPI");
        Object api = apiClass.getMethod("getInstance").invoke(null);
        Object resident = apiClass.getMethod("getResident", Player.class).invoke(api, player);
        if (resident == null) return "";
        Object town = resident.getClass().getMethod("getTownOrNull").invoke(resident);
        return nameFrom(town);
    }

    private String kingdoms(Player player) throws Exception {
        Class<?> playerClass = Class.forName("org.kingdoms.constants.player.KingdomPlayer");
        Object kingdomPlayer = playerClass.getMethod("getKingdomPlayer", Player.class).invoke(null, player);
        Object kingdom = kingdomPlayer.getClass().getMethod("getKingdom").invoke(kingdomPlayer);
        return nameFrom(kingdom);
    }

    /**
     * The party member is looked up by UUID rather than by Player.
     */
    private String parties(Player player) throws Exception {
        Class<?> apiClass = Class.forName("com.alessiodp.parties.api.Parties");
        Object api = apiClass.getMethod("getApi").invoke(null);
        Object partyPlayer = api.getClass().getMethod("getPartyPlayer", UUID.class).invoke(api, player.getUniqueId());
        Object party = partyPlayer.getClass().getMethod("getParty").invoke(partyPlayer);
        return nameFrom(party);
    }

    /**
     * Reaches the plugin through the plugin manager and its own getTeamService method, and returns
     * empty when the plugin is missing or disabled.
     */
    private String foTeams(Player player) throws Exception {
        Plugin foTeams = plugin.getServer().getPluginManager().getPlugin("FoTeams");
        if (foTeams == null || !foTeams.isEnabled()) return "";
        Object teamService = foTeams.getClass().getMethod("getTeamService").invoke(foTeams);
        if (teamService == null) return "";
        Object optionalTeam = teamService.getClass().getMethod("teamOf", UUID.class).invoke(teamService, player.getUniqueId());
        // teamOf may return an Optional or the team itself; an empty Optional becomes null and so
        // an empty name.
        Object team = optionalTeam instanceof Optional<?> optional ? optional.orElse(null) : optionalTeam;
        return nameFrom(team);
    }

    /**
     * Tries getName, then getTag, then getId, and returns the first non-blank toString; a blank
     * getName with tag ABC gives ABC. Only a missing public method is skipped, and any other
     * failure reaches reflectedTeam, which returns empty.
     */
    private String nameFrom(Object object) throws Exception {
        if (object == null) return "";
        for (String method : new String[]{"getName", "getTag", "getId"}) {
            try {
                Object value = object.getClass().getMethod(method).invoke(object);
                if (value != null && !value.toString().isBlank()) return value.toString();
            } catch (NoSuchMethodException ignored) {
            }
        }
        return "";
    }
}
