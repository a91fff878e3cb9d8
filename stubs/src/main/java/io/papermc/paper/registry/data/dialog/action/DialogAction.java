/* Stand-in for Paper's Dialog API, written from FoKoTH's calls: not the real API. */
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

/** A button action that runs server-side code; options.uses() limits how often it answers. */
public record DialogAction(DialogActionCallback callback, ClickCallback.Options options) {

    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }
}
