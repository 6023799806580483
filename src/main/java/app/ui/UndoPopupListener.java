/*
 * Resolves the attachment management fragment's pendingOperation: undo cancels it and confirm
 * commits it. Both do nothing when no operation is pending, for example once it has already been
 * resolved.
 */
package app.ui;

import com.syvafen.mail.widget.UndoActionListener;

// Forwards the undo popup window's actions to the pending operation
class UndoPopupListener implements UndoActionListener {   
    final AttachmentManagementFragment fragment;

    UndoPopupListener(AttachmentManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUndo() {
        if (fragment.pendingOperation != null) {
            fragment.pendingOperation.cancel();
        }
    }

    @Override
    public void onConfirm() {
        if (fragment.pendingOperation != null) {
            fragment.pendingOperation.commit();
        }
    }
}
