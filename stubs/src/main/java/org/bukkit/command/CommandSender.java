/* Stand-in for the Paper server API, written from FoKoTH's calls: not the real API. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
