/*
 * Moves one message to a target folder and refreshes the list; the success and failure hooks
 * refilter the attachment selector, success passing the moved item as destination only for trash
 * or spam targets.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.helper.SyncTaskManager;

import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;

import java.util.HashMap;
import java.util.Map;

class MoveActionHandler extends AttachmentAction {

    private final MailFolder folder;
    final AttachmentManagementDetailActivity activity;

    public MoveActionHandler(AttachmentManagementDetailActivity value, AbstractMessage item, MailFolder target) {
        super(value);
        activity = value;
        selectedItem = item;
        folder = target;

        // For a trash or spam target the moved item becomes the destination given to
        // applyFilterAndSearch on success; for any other folder it is null.
        if (folder.getFolderType().equals(FolderType.TRASH) || folder.getFolderType().equals(FolderType.SPAM)) {
            destination = selectedItem;
        } else {
            destination = null;
        }
    }

    @Override
    public void execute() {
        // moveMessages takes a map from message to target folder; here it holds a single entry.
        Map<AbstractMessage, MailFolder> map = new HashMap<AbstractMessage, MailFolder>();
        map.put(selectedItem, folder);

        SyncTaskManager.moveMessages(map);
        activity.listAdapter.refreshList(false);
    }

    @Override
    public void onFailure() {
        // Failure filters with a null destination whatever the target folder was.
        activity.attachmentSelector.applyFilterAndSearch(null, activity.isOnlyDownload, activity.showFileType, null);
    }

    @Override
    public void onSuccess() {
        activity.attachmentSelector.applyFilterAndSearch(destination, activity.isOnlyDownload, activity.showFileType, null);
    }
}
