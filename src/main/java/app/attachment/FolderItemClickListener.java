/*
 * Reports a tap on a folder row to the owner's folder select listener, passing the folder's
 * account id and folder id.
 */
package app.attachment;

import android.view.View;

class FolderItemClickListener implements View.OnClickListener {
    final FolderListAdapter owner;
    final FolderItem folderItem;

    FolderItemClickListener(FolderListAdapter owner, FolderItem folderItem) {
        this.owner = owner;
        this.folderItem = folderItem;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when no folder is selected yet, the row has no folder, or the tapped
        // folder is already the selected one.
        if (this.owner.selectedFolder == null || this.folderItem.folder == null || this.owner.selectedFolder.getFolderId() == this.folderItem.folder.getFolderId()) {
            return;
        }

        if (this.owner.folderSelectListener != null) {
            this.owner.folderSelectListener.onFolderSelected(this.folderItem.folder.getAccountId(), this.folderItem.folder.getFolderId());
        }
    }
}
