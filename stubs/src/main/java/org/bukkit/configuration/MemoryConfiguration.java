/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.configuration;

/** A configuration held in memory only. */
public class MemoryConfiguration extends MemorySection {
}
