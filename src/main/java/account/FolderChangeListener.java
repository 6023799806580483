/*
 * Notified by NotifyOtherFoldersChangedRunnable, from a FolderCache's syncListeners, with its
 * account id.
 */
package account;

public interface FolderChangeListener {
	public void onChanged(long accountId);
}
