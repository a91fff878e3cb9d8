/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
