/*
 * Base for operations on one message from the attachment management screen: a subclass fills
 * selectedItem and an optional destination and defines execute plus its success and failure hooks.
 */
package com.syvafen.mail.activity;

import app.mail.model.AbstractMessage;

abstract class AttachmentAction {

    public AbstractMessage selectedItem;
    public AbstractMessage destination;
    final AttachmentManagementDetailActivity activity;
    AttachmentAction(AttachmentManagementDetailActivity value) {
        super();
        this.activity = value;
    }
    public abstract void execute();
    public abstract void onSuccess();
    public abstract void onFailure();
}
