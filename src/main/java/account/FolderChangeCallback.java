/*
 * Notified by NotifyFoldersChangedRunnable with the owning FolderCache's account id.
 */
package account;

public interface FolderChangeCallback {
	public void onChanged(long accountId);
}
