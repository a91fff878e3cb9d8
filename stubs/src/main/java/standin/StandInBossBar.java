/* Stand-in for the Paper server, written from FoKoTH's calls: it is not a Minecraft server. */
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

final class StandInBossBar implements BossBar {
    private final BarColor color;
    private final BarStyle style;
    private String title;
    private double progress = 1.0;
    final Set<Player> viewers = new LinkedHashSet<>();

    StandInBossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    @Override public void setTitle(String title) { this.title = title; }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    /**
     * Adding a player only records it in viewers and nothing is shown to that player, unlike
     * Bukkit, which displays the bar to each added player.
     */
    @Override public void addPlayer(Player player) { viewers.add(player); }
    @Override public void removePlayer(Player player) { viewers.remove(player); }
    @Override public void removeAll() { viewers.clear(); }

    @Override
    public String toString() {
        return String.format("%s [%s %s %.0f%%]", title, color, style, progress * 100);
    }
}
