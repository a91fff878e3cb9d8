/*
 * Contract for asking a player for text, with reload, shutdown and a query for native-dialog mode.
 */
package me.norrerio.foKoTH.input;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

public interface InputGuiService {
    void openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel);
    void reload();
    void close();
    boolean usesNativeDialogs();
}
