/*
 * Builds the plugin's input service. A chat fallback is always created, and the Paper dialog
 * implementation is added only when the server passes the native-dialog check. The Paper class is
 * loaded by name and built through reflection, so this class holds no direct reference to the
 * dialog API. Any reflective or linkage failure is logged and recorded as unsupported. Both pieces
 * are then wrapped in a NativeAwareInputGuiService, which picks between them per call.
 */
package me.norrerio.foKoTH.input;

import me.norrerio.foKoTH.FoKoTH;
import me.norrerio.foKoTH.message.MessageService;
import me.norrerio.foKoTH.prompt.PromptManager;

public final class InputGuiServices {
    private static final String PAPER_SERVICE_CLASS = "me.norrerio.foKoTH.input.paper.PaperDialogInputGuiService";

    private InputGuiServices() {
    }

    public static InputGuiService create(FoKoTH plugin, DialogConfigService dialogs, PromptManager promptManager, MessageService messages) {
        ChatPromptInputGuiService chatFallback = new ChatPromptInputGuiService(promptManager);
        NativeDialogSupport support = NativeDialogSupport.detect(plugin);
        InputGuiService nativeDialogs = null;
        if (support.supported()) {
            try {
                // The constructor looked up must take exactly (FoKoTH, DialogConfigService),
                // matching the Paper implementation's constructor.
                Class<?> implementation = Class.forName(PAPER_SERVICE_CLASS);
                nativeDialogs = (InputGuiService) implementation
                        .getConstructor(FoKoTH.class, DialogConfigService.class)
                        .newInstance(plugin, dialogs);
            } catch (ReflectiveOperationException | LinkageError exception) {
                messages.warn("console.config-warning", "message",
                        "Native dialogs failed to initialize; using chat fallback: " + exception.getMessage());
                // Replacing the support record with the class name lets the wrapper's reload
                // warning say "missing" plus this class.
                support = new NativeDialogSupport(false, PAPER_SERVICE_CLASS);
            }
        }
        return new NativeAwareInputGuiService(plugin, messages, chatFallback, nativeDialogs, support);
    }
}
