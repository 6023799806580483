package app.attachment2;

import java.util.ArrayList;
import java.util.List;


/**
 * Mutable holder for one pending request; parts starts as an empty list.
 */
final class PendingRequest2 {

    String tempName;
    List<app.mail.model.AttachmentInfo> parts;
    final MailContentCache owner;
    String path;
    long size;
    String mimeType;

    PendingRequest2(MailContentCache owner) {
        this.owner = owner;
        this.parts = new ArrayList<>();
    }
}
