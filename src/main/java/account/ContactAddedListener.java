/*
 * Callback that NotifyAddedTask runs on the main looper with the account ID.
 */
package account;

public abstract interface ContactAddedListener {
	public abstract void onAdded(long accountId);
}
