/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

final class StandInScoreboard implements Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<String, Team> entryTeams = new HashMap<>();
    private Sidebar sidebar;

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        return new Objective() {
            private final Map<String, Integer> scores = new LinkedHashMap<>();

            @Override
            public void setDisplaySlot(DisplaySlot slot) {
                sidebar = new Sidebar(displayName, scores);
            }

            @Override
            public Score getScore(String entry) {
                return score -> scores.put(entry, score);
            }
        };
    }

    @Override
    public Team getEntryTeam(String entry) {
        return entryTeams.get(entry);
    }

    /** Puts the entry on the named team, made on first use. */
    void join(String entry, String teamName) {
        entryTeams.put(entry, teams.computeIfAbsent(teamName, name -> () -> name));
    }

    /** The sidebar's title, then its lines from the highest score down; empty without one. */
    List<String> sidebar() {
        List<String> lines = new ArrayList<>();
        if (sidebar == null) return lines;
        lines.add(sidebar.title);
        sidebar.scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> lines.add(e.getKey()));
        return lines;
    }

    private record Sidebar(String title, Map<String, Integer> scores) {
    }
}
