package me.norrerio.foKoTH.koth;

import org.bukkit.Location;

/**
 * One player's wand corners: left click sets the first, right click the second.
 */
public final class Selection {

  private Location first;
  private Location second;

  public void first(Location location) {
    this.first = location;
  }

  public void second(Location location) {
    this.second = location;
  }

  /**
   * Both corners are set.
   */
  public boolean complete() {
    return first != null && second != null;
  }

  public KothZone zone() {
    return new KothZone(first, second);
  }
}
