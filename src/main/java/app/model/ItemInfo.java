/*
 * Pairs one AttachmentInfo with the theme id and paths inherited from BaseInfo.
 */
package app.model;

public class ItemInfo extends BaseInfo {
    private AttachmentInfo item;

    public AttachmentInfo getItem() {
        return item;
    }

    public void setItem(AttachmentInfo item) {
        this.item = item;
    }
}
