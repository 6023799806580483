/*
 * Callback with a single no-argument onCleared notification.
 */
package account;

public interface CacheClearedListener
{
    void onCleared();
}
