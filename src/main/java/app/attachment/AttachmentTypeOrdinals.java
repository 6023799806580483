/*
 * Holds the view-type value used for header rows; attachment row types come from subclasses.
 */
package app.attachment;

class AttachmentTypeOrdinals {
    static final int HEADER = -1;

    private AttachmentTypeOrdinals() {
    }
}
