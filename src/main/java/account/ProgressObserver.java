package account;

/**
 * Receives progress for a user and an account id, with an optional flag.
 */
public interface ProgressObserver {
    void onProgress(long userId, long accountId, int status);

    void onProgressDetailed(long userId, long accountId, int status, boolean flag);
}
