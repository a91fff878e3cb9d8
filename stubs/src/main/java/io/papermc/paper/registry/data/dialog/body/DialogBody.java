/* Stand-in for Paper's Dialog API, written from FoKoTH's calls: not the real API. */
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public record DialogBody(Component contents, int width) {

    public static DialogBody plainMessage(Component contents, int width) { return new DialogBody(contents, width); }
}
