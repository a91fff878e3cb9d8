/* Stand-in for Paper's Dialog API, written from FoKoTH's calls: not the real API. */
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike {
    DialogBase base();
    DialogType type();

    static Dialog create(Consumer<Factory> value) {
        Factory factory = new Factory();
        value.accept(factory);
        return new Built(factory.builder.base, factory.builder.type);
    }

    final class Factory {
        private final Builder builder = new Builder();

        public Builder empty() { return builder; }
    }

    final class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder base(DialogBase base) { this.base = base; return this; }
        public Builder type(DialogType type) { this.type = type; return this; }
    }

    record Built(DialogBase base, DialogType type) implements Dialog {
    }
}
