/*
 * Holds the To and Cc lists produced by resolveRecipients; the package-private constructor
 * replaces a null list with an empty one, so both final fields are never null.
 */
package com.syvafen.mail.util;

import java.util.ArrayList;
import java.util.List;

import app.mail.model.MailAddress;

public final class RecipientPair {
    public final List<MailAddress> recipients;
    public final List<MailAddress> ccRecipients;

    RecipientPair(List<MailAddress> recipients, List<MailAddress> ccRecipients) {
        this.recipients = recipients == null ? new ArrayList<MailAddress>() : recipients;
        this.ccRecipients = ccRecipients == null ? new ArrayList<MailAddress>() : ccRecipients;
    }
}
