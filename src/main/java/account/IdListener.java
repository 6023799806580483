/*
 * Listener that is handed one user id.
 */
package account;

public interface IdListener {
    void onId(long userId);
}
