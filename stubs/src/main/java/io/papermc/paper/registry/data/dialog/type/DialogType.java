/* Stand-in for Paper's Dialog API, written from FoKoTH's calls: not the real API. */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

/** A confirmation dialog: a yes and a no button. */
public record DialogType(ActionButton yesButton, ActionButton noButton) {

    public static DialogType confirmation(ActionButton yesButton, ActionButton noButton) { return new DialogType(yesButton, noButton); }
}
