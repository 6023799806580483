package com.syvafen.mail.activity;

/**
 * Placeholder operation: nothing is pending, so executing, confirming or undoing does nothing.
 */
class NoPendingAction extends AttachmentAction {

    NoPendingAction(AttachmentManagementDetailActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
