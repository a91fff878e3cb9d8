/*
 * Probes the plugin's class loader for the Paper and Adventure dialog classes and returns the
 * first name that fails to load. When all of them load, it also checks that Audience has
 * showDialog(DialogLike) and that Player is an Audience. supported is true only if both checks
 * hold. missingClass names what failed, or is empty when the classes exist but Player is not an
 * Audience.
 */
package me.norrerio.foKoTH.input;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public record NativeDialogSupport(boolean supported, String missingClass) {
    private static final List<String> REQUIRED_CLASSES = List.of(
            "io.papermc.paper.dialog.Dialog",
            "io.papermc.paper.registry.data.dialog.DialogBase",
            "io.papermc.paper.registry.data.dialog.type.DialogType",
            "io.papermc.paper.registry.data.dialog.input.DialogInput",
            "io.papermc.paper.registry.data.dialog.action.DialogAction",
            "net.kyori.adventure.audience.Audience",
            "net.kyori.adventure.dialog.DialogLike"
    );

    public static NativeDialogSupport detect(JavaPlugin plugin) {
        ClassLoader classLoader = plugin.getClass().getClassLoader();
        for (String className : REQUIRED_CLASSES) {
            try {
                // Passing false skips static initialisation, so probing runs no code from the
                // classes themselves.
                Class.forName(className, false, classLoader);
            } catch (ClassNotFoundException | LinkageError exception) {
                return new NativeDialogSupport(false, className);
            }
        }
        try {
            Class<?> playerClass = Class.forName("org.bukkit.entity.Player", false, classLoader);
            Class<?> audienceClass = Class.forName("net.kyori.adventure.audience.Audience", false, classLoader);
            Class<?> dialogLikeClass = Class.forName("net.kyori.adventure.dialog.DialogLike", false, classLoader);
            audienceClass.getMethod("showDialog", dialogLikeClass);
            return new NativeDialogSupport(audienceClass.isAssignableFrom(playerClass), "");
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError exception) {
            // A method-level name is reported because every class loaded but showDialog could not
            // be resolved.
            return new NativeDialogSupport(false, "net.kyori.adventure.audience.Audience#showDialog");
        }
    }
}
