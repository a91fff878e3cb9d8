/*
 * Decides on each call whether input goes through native dialogs or chat prompts. reload reads two
 * config flags and computes useNativeDialogs from config and detected support. It also resets the
 * failure state and the per-player warnings, and logs a console warning when dialogs are enabled
 * but unavailable. openInput uses native dialogs while they are enabled; a runtime failure
 * switches the whole service to chat until the next reload. Admins get one chat notice per reload
 * when input falls back while native dialogs are enabled in config.
 */
package me.norrerio.foKoTH.input;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.message.MessageService;

import org.bukkit.entity.Player;

public final class NativeAwareInputGuiService implements InputGuiService {
    private final FoKoTH plugin;
    private final MessageService messages;
    private final ChatPromptInputGuiService chatFallback;
    private final InputGuiService nativeDialogs;
    private final boolean serverSupportsNativeDialogs;
    private final String missingClass;
    /**
     * Players already told about the fallback; concurrent so adds from any thread are safe, and
     * cleared on reload and close.
     */
    private final Set<UUID> warnedPlayers = ConcurrentHashMap.newKeySet();

    /**
     * Mode flags rewritten by reload; useNativeDialogs and nativeRuntimeFailed are also changed by
     * a failure in openInput.
     */
    private boolean configAllowsNativeDialogs;
    private boolean warnOnFallback;
    private boolean useNativeDialogs;
    private boolean nativeRuntimeFailed;

    public NativeAwareInputGuiService(FoKoTH plugin,
                                      MessageService messages,
                                      ChatPromptInputGuiService chatFallback,
                                      InputGuiService nativeDialogs,
                                      NativeDialogSupport support) {
        this.plugin = plugin;
        this.messages = messages;
        this.chatFallback = chatFallback;
        this.nativeDialogs = nativeDialogs;
        // Needs both a passing detection and a built instance, since a failed reflective
        // construction leaves nativeDialogs null.
        this.serverSupportsNativeDialogs = support.supported() && nativeDialogs != null;
        this.missingClass = support.missingClass();
        // Calling reload here sets every flag before first use and logs the unsupported warning at
        // startup.
        reload();
    }

    @Override
    public void openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel) {
        if (useNativeDialogs) {
            try {
                nativeDialogs.openInput(player, prompt, onSubmit, onCancel);
                return;
            } catch (RuntimeException | LinkageError exception) {
                // One failure turns native dialogs off for every player until reload. The current
                // request then continues down the chat path, so the caller still gets an answer.
                useNativeDialogs = false;
                nativeRuntimeFailed = true;
                messages.warn("console.config-warning", "message",
                        "Native dialog input failed for " + player.getName() + "; using chat fallback: " + exception.getMessage());
            }
        }
        warnPlayerFallback(player);
        chatFallback.openInput(player, prompt, onSubmit, onCancel);
    }

    @Override
    public void reload() {
        configAllowsNativeDialogs = plugin.getConfig().getBoolean("native-dialogs.enabled", true);
        warnOnFallback = plugin.getConfig().getBoolean("native-dialogs.warn-on-fallback", true);
        // Clearing the failure flag gives native dialogs a fresh attempt after each reload.
        nativeRuntimeFailed = false;
        this.useNativeDialogs = configAllowsNativeDialogs && serverSupportsNativeDialogs;
        this.warnedPlayers.clear();
        if (nativeDialogs != null) nativeDialogs.reload();
        if (!this.useNativeDialogs && configAllowsNativeDialogs) {
            // Example: a missingClass of "" yields "Paper Dialog API is unavailable", while
            // "io.papermc.paper.dialog.Dialog" yields "missing io.papermc.paper.dialog.Dialog".
            String reason = missingClass == null || missingClass.isBlank() ? "Paper Dialog API is unavailable" : "missing " + missingClass;
            messages.warn("console.config-warning", "message", "Native dialogs enabled but unsupported (" + reason + "). Using chat fallback.");
        }
    }

    @Override
    public void close() {
        chatFallback.close();
        if (nativeDialogs != null) nativeDialogs.close();
        warnedPlayers.clear();
    }

    @Override
    public boolean usesNativeDialogs() {
        return useNativeDialogs;
    }

    private void warnPlayerFallback(Player player) {
        // Continues only when dialogs are enabled in config, fallback warnings are on, and either
        // the server lacks support or a runtime failure happened. Example: enabled, supported and
        // no failure returns here, so no notice is sent.
        if (!configAllowsNativeDialogs || (!nativeRuntimeFailed && serverSupportsNativeDialogs) || !warnOnFallback) return;
        if (!player.hasPermission("fokoth.admin")) return;
        // add returns false for a player already in the set, so each admin is told once per
        // reload.
        if (warnedPlayers.add(player.getUniqueId())) {
            messages.send(player, "editor.native-dialog-fallback");
        }
    }
}
