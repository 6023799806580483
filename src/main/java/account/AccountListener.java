/*
 * Callback that NotifyChangedTask runs on the main looper with the account ID.
 */
package account;

public interface AccountListener {
	public abstract void onAccountChanged(long accountId);
}
