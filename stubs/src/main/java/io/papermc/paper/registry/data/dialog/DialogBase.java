/* Stand-in for Paper's Dialog API, written from FoKoTH's calls: not the real API. */
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<? extends DialogBody> body, List<? extends DialogInput> inputs,
                         boolean canCloseWithEscape, boolean pause, DialogAfterAction afterAction) {

    public static Builder builder(Component title) { return new Builder(title); }

    /**
     * Only CLOSE exists here; Paper's DialogAfterAction also has NONE and WAIT_FOR_RESPONSE.
     */
    public enum DialogAfterAction { CLOSE }

    public static final class Builder {
        private final Component title;
        private List<? extends DialogBody> body = List.of();
        private List<? extends DialogInput> inputs = List.of();
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

        private Builder(Component title) { this.title = title; }

        public Builder body(List<? extends DialogBody> body) { this.body = body; return this; }
        public Builder inputs(List<? extends DialogInput> inputs) { this.inputs = inputs; return this; }
        public Builder canCloseWithEscape(boolean canClose) { this.canCloseWithEscape = canClose; return this; }
        public Builder pause(boolean pause) { this.pause = pause; return this; }
        public Builder afterAction(DialogAfterAction action) { this.afterAction = action; return this; }
        public DialogBase build() { return new DialogBase(title, body, inputs, canCloseWithEscape, pause, afterAction); }
    }
}
