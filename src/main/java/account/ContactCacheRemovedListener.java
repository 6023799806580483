/*
 * Callback that NotifyDoneTask runs with the account ID after ContactCache.removeAccount.
 */
package account;

public interface ContactCacheRemovedListener {
	public abstract void onRemoved(long accountId);
}
