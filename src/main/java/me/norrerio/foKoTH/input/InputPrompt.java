/*
 * Immutable input request: dialog config id, display texts, current value, format hint and length
 * limit.
 */
package me.norrerio.foKoTH.input;

public record InputPrompt(
        String dialogId,
        String title,
        String body,
        String fieldLabel,
        String currentValue,
        String format,
        int maxLength
) {
}
