package app.attachment;

import app.mail.model.AbstractMessage;

/**
 * Base for row holders. item and rowInfo are read back from the row's view tag when download
 * events arrive.
 */
abstract class AttachmentHolder {
    protected AttachmentState attachment;
    protected AbstractMessage item;
    RowInfo rowInfo;

    AttachmentHolder() {
    }
}
