/*
 * Notified by NotifyFolderRemovedRunnable with the FolderCache's account id and the removed
 * folder's row id.
 */
package account;

public interface FolderRemovedListener {
	
	public void onChanged(long accountId, long folderId);
	
}
