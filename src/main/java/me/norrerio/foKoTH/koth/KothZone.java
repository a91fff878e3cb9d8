package me.norrerio.foKoTH.koth;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * The box between two corner blocks. Either corner may be null when the config holds no valid
 * location; such a zone is not valid.
 */
public final class KothZone {

  private final Location first;
  private final Location second;

  public KothZone(Location first, Location second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Both corners are set and lie in the same loaded world.
   */
  public boolean valid() {
    return first != null && second != null && first.getWorld() != null && first.getWorld().equals(second.getWorld());
  }

  public World world() {
    return first == null ? null : first.getWorld();
  }

  public Location first() {
    return first;
  }

  public Location second() {
    return second;
  }

  /**
   * The middle of the box the corner blocks span, as a new Location on every call, because
   * callers move the one they get. Corners at x 10 and 14 give x 12.5. Null when the zone is not
   * valid.
   */
  public Location center() {
    if (!valid()) {
      return null;
    }
    return new Location(world(),
        (Math.min(first.getBlockX(), second.getBlockX()) + Math.max(first.getBlockX(), second.getBlockX()) + 1) / 2.0D,
        (Math.min(first.getBlockY(), second.getBlockY()) + Math.max(first.getBlockY(), second.getBlockY()) + 1) / 2.0D,
        (Math.min(first.getBlockZ(), second.getBlockZ()) + Math.max(first.getBlockZ(), second.getBlockZ()) + 1) / 2.0D);
  }

  /**
   * The player stands in the zone's world, in one of the blocks between the corners, corner
   * blocks included.
   */
  public boolean contains(Player player) {
    if (!valid() || player == null) {
      return false;
    }
    Location at = player.getLocation();
    return world().equals(at.getWorld())
        && between(at.getBlockX(), first.getBlockX(), second.getBlockX())
        && between(at.getBlockY(), first.getBlockY(), second.getBlockY())
        && between(at.getBlockZ(), first.getBlockZ(), second.getBlockZ());
  }

  private static boolean between(int value, int a, int b) {
    return value >= Math.min(a, b) && value <= Math.max(a, b);
  }
}
