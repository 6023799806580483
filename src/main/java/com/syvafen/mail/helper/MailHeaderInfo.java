/*
 * Plain holder for the original message's recipients, sent time, subject, sender and attachments,
 * which buildHtml passes to the quoted-original block.
 */
package com.syvafen.mail.helper;

import app.mail.model.MailAddress;
import app.mail.model.MessageInfo;

import java.util.List;

public class MailHeaderInfo {
    public List<MailAddress> toRecipients;
    public List<MailAddress> ccRecipients;
    public List<MailAddress> bccRecipients;
    public long sentTime;
    public String subject;
    public String sender;
    public List<MessageInfo> attachments;
    /**
     * Preferred over attachments when it is non-null and non-empty.
     */
    public List<String> attachmentNames;
}
