/*
 * Asks the player for input through a chat prompt instead of a dialog. openInput closes any open
 * inventory, then passes the prompt's title and format hint, with the submit and cancel callbacks,
 * to the PromptManager. Reload and close have no state to act on.
 */
package me.norrerio.foKoTH.input;

import java.util.function.Consumer;

import me.norrerio.foKoTH.prompt.PromptManager;

import org.bukkit.entity.Player;

public final class ChatPromptInputGuiService implements InputGuiService {
    private final PromptManager promptManager;

    public ChatPromptInputGuiService(PromptManager promptManager) {
        this.promptManager = promptManager;
    }

    @Override
    public void openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel) {
        // Closing first lets the player see and type into chat without an inventory screen in the
        // way.
        player.closeInventory();
        promptManager.prompt(player, prompt.title(), prompt.format(), onSubmit, onCancel);
    }

    @Override
    public void reload() {
        // Chat prompts do not read GUI config.
    }

    @Override
    public void close() {
        // No external resources.
    }

    @Override
    public boolean usesNativeDialogs() {
        return false;
    }
}
