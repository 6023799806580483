/*
 * Forwards every download status callback from the attachment cache to the adapter it was built
 * with. All five callbacks end in notifyChange, which drops any progress value, tells the
 * adapter's selection listener while edit mode is on, and then passes the row id, message id and
 * attachment index to onAttachmentUpdated, which the concrete adapter implements.
 */
package app.attachment;

import app.attachment2.StatusListener;

class AttachmentChangeListener implements StatusListener {
    final GroupedAttachmentAdapter adapter;

    AttachmentChangeListener(GroupedAttachmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgress(long rowId, String msgId, int idInMail) {
        notifyChange(rowId, msgId, idInMail);
    }

    @Override
    public void onProgressRange(long rowId, String msgId, int idInMail, int progress) {
        notifyChange(rowId, msgId, idInMail);
    }

    @Override
    public void onStop(long rowId, String msgId, int idInMail) {
        notifyChange(rowId, msgId, idInMail);
    }

    @Override
    public void onError(long rowId, String msgId, int idInMail) {
        notifyChange(rowId, msgId, idInMail);
    }

    @Override
    public void onStopRange(long rowId, String msgId, int idInMail, int progress) {
        notifyChange(rowId, msgId, idInMail);
    }

    private void notifyChange(long rowId, String msgId, int idInMail) {
        if (adapter.editMode && adapter.selectionListener != null) {
            adapter.selectionListener.onSelectionChanged();
        }
        adapter.onAttachmentUpdated(rowId, msgId, idInMail);
    }
}
