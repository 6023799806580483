/*
 * Base class for push triggers that each watch one account and folder and remember the highest
 * message UID seen there. Subclasses supply the real work through doStart and doStop. start may
 * run only once: it posts a statistics task to the main thread and then calls doStart on the
 * caller's thread. stop calls doStop at most once. Subclasses call refreshLatestUid with an open
 * IMAP connection to learn whether the folder's last UID moved, and notifyNewMessage to post a
 * sync request to the main thread.
 */
package com.syvafen.mail.push;

import android.os.Handler;

import app.mail.model.Account;
import app.mail.model.MailFolder;
import app.imap.ImapCommands;
import app.imap.ImapException;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;
import mail.protocol.AlertException;
import mail.protocol.ImapConnection;
import mail.protocol.response.ImapResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class RefreshTrigger {

    /**
     * One handler for all triggers, bound to the application's main looper, used by
     * notifyNewMessage.
     */
    private static Handler mainHandler = new Handler(LightMailApplication.getInstance().getMainLooper());

    /**
     * -1 means no UID is known; refreshLatestUid replaces it with the fetched UID, or with -1 when
     * none is found.
     */
    protected long latestUid = -1;

    /**
     * Set by the first start call; a second start sees true and throws.
     */
    protected AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Set by the first stop call so doStop runs at most once, whether or not start was called.
     */
    protected AtomicBoolean stopped = new AtomicBoolean(false);

    protected Account accountInfo;

    protected MailFolder folderInfo;


    protected RefreshTrigger(Account targetAccountInfo, MailFolder targetFolderInfo, long latestUid) {
        // Both are read by getTriggerDescription and buildPushTag, so they must not be null.
        if (targetAccountInfo == null || targetFolderInfo == null) {
            throw new IllegalArgumentException("targetAccountInfo, targetFolderInfo and exceptionHandler should not be null");
        }
        this.accountInfo = targetAccountInfo;
        this.folderInfo = targetFolderInfo;
        this.latestUid = latestUid;
    }


    synchronized void start() {
        // getAndSet both tests and marks the flag, so only the first call gets past it.
        if (started.getAndSet(true)) {
            AppLogger.logPush("Cannot start a started RefreshTrigger. Throw Exception." + getTriggerDescription());
            throw new RefreshTriggerException("Cannot start a started RefreshTrigger");
        }
        AppLogger.logPush("Start push for  " + getTriggerDescription());
        // Statistics are recorded on the main thread; doStart then runs on the calling thread
        // while still holding this object's lock.
        new Handler(LightMailApplication.getInstance().getMainLooper()).post(new StartPushTask(this));
        doStart();
    }


    synchronized void stop() {
        if (!stopped.getAndSet(true)) {
            AppLogger.logPush("Stop push for  " + getTriggerDescription());
            doStop();
        }
    }


    MailFolder getFolderInfo() {
        return folderInfo;
    }

    Account getAccountInfo() {
        return accountInfo;
    }

    long getLatestUid() {
        return latestUid;
    }


    protected boolean refreshLatestUid(ImapConnection targetImapConnection) throws IOException, ImapException {
        AppLogger.logPush("refreshLatestUid for  " + getTriggerDescription());
        long newUid = -1;
        try {
            // Asks for the UID of message "*", which in IMAP is the last message in the mailbox.
            List<ImapResponse> response = ImapCommands.fetchSequenceSet(targetImapConnection, "*", "UID");
            boolean validDataFound = false;

            for (ImapResponse imapResponse : response) {
                // Untagged responses other than FETCH are skipped.
                if (!imapResponse.equalsStringAt(1, "FETCH")) {
                    continue;
                }
                // Each FETCH response overwrites newUid, so the last valid one wins.
                newUid = imapResponse.getListAt(2).getKeyedValue("UID").asLong();

                // A UID of 0 counts as no data; if the last FETCH reports 0, the result stays -1
                // even when an earlier response was valid.
                if (newUid == 0) {
                    newUid = -1;
                    continue;
                }
                validDataFound = true;
                AppLogger.logPush("Refresh latest uid success." + getTriggerDescription());
            }
            if (!validDataFound) {
                AppLogger.logPush("Refresh latest uid fail, no validDataResponse got, maybe folder is empty now, reset latestUid. " + getTriggerDescription());
            }
        } catch (AlertException e) {
            AppLogger.logPush("Refresh latest uid fail, ImapResponseException got, maybe folder is empty now, reset latestUid. Exception: " + e.getMessage() + getTriggerDescription());
        }

        // Any difference counts as a change, including a drop to -1. Example: latestUid 120 and
        // fetched 125 returns true and stores 125; an empty folder after 120 stores -1 and also
        // returns true.
        boolean uidChange = (latestUid != newUid);
        AppLogger.logPush("old uid: " + latestUid + " new uid: " + newUid + " isChanged: " + uidChange + getTriggerDescription());
        latestUid = newUid;
        return uidChange;
    }


    /**
     * Only posts the sync request; deciding whether mail really arrived is left to the caller.
     */
    protected void notifyNewMessage() {
        AppLogger.logPush("**********Maybe a new message is coming.**********" + getTriggerDescription());
        mainHandler.post(new NewMessageTask(this));
    }


    /**
     * Appended to every push log line so entries can be traced to one account, folder and trigger
     * type.
     */
    protected String getTriggerDescription() {
        return "[AccountId: " + accountInfo.getAccountId() +
                " FolderId: " + folderInfo.getRowId() +
                " AcccountName: " + accountInfo.getEmailAddrHeader() + "@" + accountInfo.getEmailAddrTail() +
                " FolderName: " + folderInfo.getServerName() +
                " Trigger Type: " + toString() +
                "]";
    }


    protected abstract void doStart();


    protected abstract void doStop();


    protected String buildPushTag(String user) {
        String accountIdentity = accountInfo.getEmailAddrHeader() + "@" + accountInfo.getEmailAddrTail();
        return "push-" + accountIdentity + "-" + folderInfo.getServerName() + "-" + user;
    }

}
