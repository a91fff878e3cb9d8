/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }
}
