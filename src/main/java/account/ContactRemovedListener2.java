package account;

/**
 * Receives the account ID from NotifyDoneTask, which removeAccount triggers.
 */
public interface ContactRemovedListener2 {
	public abstract void onRemoved(long accountId);
}
