package app.attachment2;

import java.util.ArrayList;
import java.util.List;


/**
 * Mutable holder for one sender's attachments in getSenders(); parts starts as an empty list.
 */
final class SenderGroup {

    String domain;
    List<app.mail.model.AttachmentInfo> parts;
    final MailContentCache owner;
    String localPart;
    long latestDate;
    String displayName;

    SenderGroup(MailContentCache owner) {
        this.owner = owner;
        this.parts = new ArrayList<>();
    }
}
