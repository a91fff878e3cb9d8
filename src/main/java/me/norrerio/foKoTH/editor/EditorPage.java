/*
 * Lists the editor screens an EditorHolder can identify.
 */
package me.norrerio.foKoTH.editor;

public enum EditorPage {
    MAIN,
    KOTHS,
    KOTH_EDIT,
    REWARD_COMMANDS,
    SETTINGS,
    SCHEDULES,
    SCHEDULE_EDIT,
    WORLDS,
    CONFIRM_DELETE
}
