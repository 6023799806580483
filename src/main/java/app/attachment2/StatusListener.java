/*
 * Callbacks for progress, ranged progress, stop and error events on a URL within an account.
 */
package app.attachment2;

public interface StatusListener {

    void onProgress(long accountId, String url, int size);

    void onProgressRange(long accountId, String url, int start, int end);

    void onStop(long accountId, String url, int type);

    void onStopRange(long accountId, String url, int start, int end);

    void onError(long accountId, String url, int error);
}
