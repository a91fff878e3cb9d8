/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
