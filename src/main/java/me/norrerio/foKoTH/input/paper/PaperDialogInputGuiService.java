/*
 * Shows a Paper confirmation dialog with a single text field and a save and a cancel button.
 * openInput takes merged text from DialogConfigService, substitutes {current}, {format} and
 * {setting}, and formats the result through the message service. Button clicks arrive through
 * single-use click callbacks and are moved onto the main server thread, running only if the player
 * is still online. Around closing the inventory it asks the editor manager to suppress the next
 * inventory close. That suppression is cleared after a short delay, or at once if showing the
 * dialog fails.
 */
package me.norrerio.foKoTH.input.paper;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.input.DialogConfigService;
import me.norrerio.foKoTH.input.InputGuiService;
import me.norrerio.foKoTH.input.InputPrompt;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PaperDialogInputGuiService implements InputGuiService {
    /**
     * Key shared by the text input and readInput; the two must match or submissions read as empty.
     */
    private static final String INPUT_KEY = "value";
    /**
     * Delay in server ticks before the close suppression is lifted after the dialog is shown.
     */
    private static final long CLOSE_SUPPRESSION_TICKS = 5L;
    /**
     * Reads § colour codes, including hex colours in the repeated-character form §x§R§R§G§G§B§B.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('§')
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();

    private final FoKoTH plugin;
    private final DialogConfigService dialogs;

    public PaperDialogInputGuiService(FoKoTH plugin, DialogConfigService dialogs) {
        this.plugin = plugin;
        this.dialogs = dialogs;
    }

    @Override
    public void openInput(Player player, InputPrompt prompt, Consumer<String> onSubmit, Runnable onCancel) {
        DialogConfigService.DialogText text = dialogs.text(prompt);
        Map<String, String> replacements = replacements(prompt);
        // The result is kept so that suppression is only cleared when this call turned it on.
        boolean suppressedClose = plugin.editorManager().suppressNextInventoryClose(player);
        try {
            // Suppression is requested before this close so that the close it triggers is covered.
            player.closeInventory();
            // Escape is disabled, so the dialog ends only through a button; the game is not paused
            // and the dialog closes after either action.
            Dialog dialog = Dialog.create(builder -> builder.empty()
                    .base(DialogBase.builder(component(text.title(), replacements))
                            .body(List.of(DialogBody.plainMessage(component(text.body(), replacements), text.bodyWidth())))
                            .inputs(List.of(DialogInput.text(INPUT_KEY, component(text.fieldLabel(), replacements))
                                            .initial(apply(text.initialValue(), replacements))
                                            .maxLength(text.maxLength())
                                            .width(text.inputWidth())
                                            .build()))
                            .canCloseWithEscape(false)
                            .pause(false)
                            .afterAction(DialogBase.DialogAfterAction.CLOSE)
                            .build())
                    .type(DialogType.confirmation(
                            button(text.confirm(), text.buttonWidth(), replacements, response -> runSync(player, () -> onSubmit.accept(readInput(response)))),
                            button(text.cancel(), text.buttonWidth(), replacements, response -> runSync(player, () -> {
                                // The cancel message is sent before onCancel, so the player sees
                                // it even if the callback opens something else.
                                plugin.messages().send(player, "general.cancelled");
                                onCancel.run();
                            }))
                    )));
            player.showDialog(dialog);
            if (suppressedClose) {
                // The suppression is lifted after CLOSE_SUPPRESSION_TICKS (5) rather than
                // immediately.
                plugin.editorManager().clearNativeDialogCloseSuppressionLater(player, CLOSE_SUPPRESSION_TICKS);
            }
        } catch (RuntimeException | LinkageError exception) {
            // Suppression is undone at once on failure, and the exception is rethrown so
            // NativeAwareInputGuiService can switch to chat.
            if (suppressedClose) plugin.editorManager().clearNativeDialogCloseSuppression(player);
            throw exception;
        }
    }

    @Override
    public void reload() {
        // Dialog text is read from DialogConfigService on each open.
    }

    @Override
    public void close() {
        // Nothing to release.
    }

    @Override
    public boolean usesNativeDialogs() {
        return true;
    }

    /**
     * Each button runs its callback through a custom click action allowed one use within five
     * minutes; clicks after that do not reach the callback.
     */
    private ActionButton button(String label, int width, Map<String, String> replacements, Consumer<DialogResponseView> callback) {
        return ActionButton.builder(component(label, replacements))
                .width(width)
                .action(DialogAction.customClick(
                        (response, audience) -> callback.accept(response),
                        ClickCallback.Options.builder()
                                .uses(1)
                                .lifetime(Duration.ofMinutes(5))
                                .build()
                ))
                .build();
    }

    private void runSync(Player player, Runnable runnable) {
        // runTask runs the work on the server's main thread on a later tick; the online check
        // skips players who left in the meantime.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) runnable.run();
        });
    }

    private String readInput(DialogResponseView response) {
        String value = response.getText(INPUT_KEY);
        // A missing value becomes an empty string, so onSubmit never receives null.
        return value == null ? "" : value;
    }

    private Component component(String raw, Map<String, String> replacements) {
        // Placeholders are replaced first, then the message service formats the text, then § codes
        // are parsed into a Component.
        return LEGACY.deserialize(plugin.messages().format(apply(raw, replacements)));
    }

    private String apply(String raw, Map<String, String> replacements) {
        String output = raw == null ? "" : raw;
        // Example: "Set {setting} ({format})" with title Radius and format number becomes "Set
        // Radius (number)".
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }
        return output;
    }

    private Map<String, String> replacements(InputPrompt prompt) {
        // Null prompt fields become empty strings because Map.of rejects null values.
        return Map.of(
                "{current}", prompt.currentValue() == null ? "" : prompt.currentValue(),
                "{format}", prompt.format() == null ? "" : prompt.format(),
                "{setting}", prompt.title() == null ? "" : prompt.title()
        );
    }
}
