package com.syvafen.mail.activity;

/**
 * The operation left after the undo popup has been answered: like NoPendingAction it does
 * nothing, so the finished operation can't run twice.
 */
class PendingAttachmentOperation extends NoPendingAction {

    PendingAttachmentOperation(AttachmentManagementDetailActivity activity) {
        super(activity);
    }
}
