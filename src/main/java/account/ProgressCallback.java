package account;

/**
 * Callback that receives one user id.
 */
public interface ProgressCallback {
    void onId(long userId);
}
