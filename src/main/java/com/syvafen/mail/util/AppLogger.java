/*
 * Static logging facade in which logTagged dispatches a message by its LogTag to the matching
 * per-category method. Every per-category method forwards to write with its own constant, so all
 * tagged output converges on one sink keyed by LogTag. The plain logInfo, logDebug and logError
 * entry points take a string tag and bypass that dispatch.
 */
package com.syvafen.mail.util;

import java.util.concurrent.ExecutorService;

public final class AppLogger {

    private static ExecutorService executor = null;

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable error) {
    }

    public static void logTagged(LogTag tag, String message) {
        // A null tag is treated as UNCLASSIFIED rather than causing a failure.
        if (tag == null) {
            tag = LogTag.UNCLASSIFIED;
        }

        // Each of the nine specific constants reaches the method that writes under that same
        // constant. UNCLASSIFIED, and any constant without a branch here, reaches logUnclassified.
        if (LogTag.PUSH.equals(tag)) {
            logPush(message);
        } else if (LogTag.NETWORK_MONITOR.equals(tag)) {
            logNetworkMonitor(message);
        } else if (LogTag.IMAP_BASIC.equals(tag)) {
            logImapBasic(message);
        } else if (LogTag.IMAP_APPEND.equals(tag)) {
            logImapAppend(message);
        } else if (LogTag.IMAP_DOWNLOAD_MSG_CONTENT.equals(tag)) {
            logImapDownloadMsgContent(message);
        } else if (LogTag.IMAP_DOWNLOAD_ATTACHMENT.equals(tag)) {
            logImapDownloadAttachment(message);
        } else if (LogTag.SMTP_SEND.equals(tag)) {
            logSmtpSend(message);
        } else if (LogTag.LOGIN_VALIDATE.equals(tag)) {
            logLoginValidate(message);
        } else if (LogTag.IMAP_FETCH_CONTACTS.equals(tag)) {
            logImapFetchContacts(message);
        } else {
            logUnclassified(message);
        }
    }

    public static void logPush(String message) {
        write(LogTag.PUSH, message);
    }

    public static void logNetworkMonitor(String message) {
        write(LogTag.NETWORK_MONITOR, message);
    }

    public static void logImapBasic(String message) {
        write(LogTag.IMAP_BASIC, message);
    }

    public static void logImapAppend(String message) {
        write(LogTag.IMAP_APPEND, message);
    }

    public static void logImapDownloadMsgContent(String message) {
        write(LogTag.IMAP_DOWNLOAD_MSG_CONTENT, message);
    }

    public static void logImapDownloadAttachment(String message) {
        write(LogTag.IMAP_DOWNLOAD_ATTACHMENT, message);
    }

    public static void logSmtpSend(String message) {
        write(LogTag.SMTP_SEND, message);
    }

    public static void logLoginValidate(String message) {
        write(LogTag.LOGIN_VALIDATE, message);
    }

    public static void logImapFetchContacts(String message) {
        write(LogTag.IMAP_FETCH_CONTACTS, message);
    }

    public static void logUnclassified(String message) {
        write(LogTag.UNCLASSIFIED, message);
    }

    /**
     * This is the single sink shared by every per-category method. Its key is the category and its
     * value is the message text.
     */
    private static void write(LogTag key, String value) {
    }
}
