/*
 * Callback that receives one user id for an account event.
 */
package account;

public interface IdCallback {
    void onAccountEvent(long userId);
}
