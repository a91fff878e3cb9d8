/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.entity;

public interface TextDisplay extends Display {
    void setText(String text);
    void setSeeThrough(boolean seeThrough);
}
