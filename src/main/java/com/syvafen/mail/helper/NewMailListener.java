/*
 * Receives the account id, folder id and count passed on by NewMailDispatchRunnable.
 */
package com.syvafen.mail.helper;

public interface NewMailListener {
    void onNewMail(long accountId, long folderId, int unreadCount);
}
