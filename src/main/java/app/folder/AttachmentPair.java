package app.folder;

/**
 * The attachments of the compose list are shown two to a row; second is null on a half row.
 */
public class AttachmentPair implements ListEntry {

    private AttachmentItem first;
    private AttachmentItem second;

    public AttachmentPair(AttachmentItem first, AttachmentItem second) {
        this.first = first;
        this.second = second;
    }

    public AttachmentItem getFirst() {
        return first;
    }

    public void setFirst(AttachmentItem first) {
        this.first = first;
    }

    public AttachmentItem getSecond() {
        return second;
    }

    public void setSecond(AttachmentItem second) {
        this.second = second;
    }

    @Override
    public int getType() {
        return 4;
    }
}
