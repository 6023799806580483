package app.folder;

import app.mail.model.AttachmentInfo;

import java.util.List;

/**
 * The attachments one sender sent on one day; a slice of an EmailAddressItem.
 */
public class SameDayEmailAddressItem extends EmailAddressItem {

    public SameDayEmailAddressItem(String localPart, String domain, String displayName, long timestamp, List<AttachmentInfo> attachments) {
        super(localPart, domain, displayName, timestamp, attachments);
    }
}
