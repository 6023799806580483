/*
 * Callback with a single no-argument onDone notification.
 */
package account;

public interface SyncDoneListener
{
    void onDone();
}
