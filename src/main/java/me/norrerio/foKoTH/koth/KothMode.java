/*
 * Lists the KoTH modes that KothManager.create passes on to config.
 */
package me.norrerio.foKoTH.koth;

public enum KothMode {
  CAPTURE,
  SCORE
}
