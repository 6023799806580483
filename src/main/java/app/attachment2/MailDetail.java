/*
 * Mutable draft data saved by CacheLoadTask; every field except the sender starts non-null.
 */
package app.attachment2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import app.mail.model.MailAddress;
import app.mail.model.MessageInfo;

final class MailDetail {
    MailAddress sender = null;
    String subject = "";
    String rawHtml = "";
    List<MessageInfo> attachments = new ArrayList<>();
    SparseArray<AttachmentInfo> files = new SparseArray<>();
}
