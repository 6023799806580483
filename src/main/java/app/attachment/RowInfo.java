package app.attachment;

import app.mail.model.MessageInfo;

/**
 * One row of the mail-detail list: the index of its message in the adapter's sorted items,
 * whether that message is from the account itself, whether the row is expanded, and for an
 * attachment row of the expanded message its attachment (null for collapsed and main rows).
 */
final class RowInfo {
    final int itemIndex;
    final boolean fromMe;
    final boolean expanded;
    final MessageInfo attachment;

    RowInfo(int itemIndex, boolean fromMe, boolean expanded, MessageInfo attachment) {
        this.itemIndex = itemIndex;
        this.fromMe = fromMe;
        this.expanded = expanded;
        this.attachment = attachment;
    }
}
