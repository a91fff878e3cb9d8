/* Stand-in for Paper's Dialog API, written from FoKoTH's calls: not the real API. */
package io.papermc.paper.dialog;

/** What a player entered in a dialog's inputs, by input key. */
public interface DialogResponseView {
    String getText(String key);
}
