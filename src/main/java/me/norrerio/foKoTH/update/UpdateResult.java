package me.norrerio.foKoTH.update;

/**
 * The outcome of one update check. latestVersion is the newest published version when the check
 * succeeded; error says why it did not.
 */
public record UpdateResult(boolean success, boolean updateAvailable, String latestVersion, String error) {

    public static UpdateResult failed(String error) {
        return new UpdateResult(false, false, null, error);
    }
}
