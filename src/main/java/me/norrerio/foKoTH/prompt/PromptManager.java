/*
 * Captures a player's next chat message as input for an editor field. prompt stores one pending
 * entry per player UUID and sends the editor.prompt message; a second prompt for the same player
 * replaces the first without running its cancel action. onChat runs on the async chat thread: it
 * takes the pending entry, cancels the chat event so the text is not broadcast, normalizes it, and
 * then moves to the main server thread to run either the cancel action or the callback.
 */
package me.norrerio.foKoTH.prompt;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class PromptManager implements Listener
{
    private final JavaPlugin plugin;
    private final MessageService messages;
    private record Prompt(String field, String format, Consumer<String> callback, Runnable cancel) {}
    private final Map<UUID, Prompt> prompts = new ConcurrentHashMap<>();

    public PromptManager(JavaPlugin plugin, MessageService messages)
    {
        this.plugin = plugin;
        this.messages = messages;
    }

    public void prompt(Player player, String field, String format, Consumer<String> callback, Runnable cancel)
    {
        this.prompts.put(player.getUniqueId(), new Prompt(field, format, callback, cancel));
        this.messages.send(player, "editor.prompt", "field", field, "format", format);
    }

    public boolean prompting(Player player)
    {
        return this.prompts.containsKey(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event)
    {
        // remove rather than get, so each prompt consumes exactly one message. A callback that
        // prompts again adds its entry after this removal, so the new entry is kept.
        Prompt prompt = this.prompts.remove(event.getPlayer().getUniqueId());

        if (prompt == null)
        {
            return;
        }

        event.setCancelled(true);
        String input = TextUtil.normalizePrompt(event.getMessage());
        // Callbacks run on the main thread through runTask because this event is asynchronous.
        // Typing "cancel" in any letter case runs the cancel action instead of the callback.
        Bukkit.getScheduler().runTask(this.plugin, () -> {
            if (input.equalsIgnoreCase("cancel"))
            {
                this.messages.send(event.getPlayer(), "general.cancelled");
                prompt.cancel().run();
                return;
            }

            prompt.callback().accept(input);
        });
    }
}
