package com.syvafen.mail.helper;

import android.util.LongSparseArray;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.receiver.NotificationActionReceiver;
import com.syvafen.mail.util.PushStatistics;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import app.database.AppSettings;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that syncs a folder on request and shows new-mail notifications. It keeps per-folder
 * unread push counts and schedules retries for syncs.
 */
public final class NewMailNotifier {
    private static final NewMailNotifier INSTANCE = new NewMailNotifier();
    /**
     * Per account, the folder row ids passed to markNotified. Those folders get no notification
     * and no count change until clearNotified.
     */
    private final LongSparseArray<Set<Long>> notifiedFolders = new LongSparseArray<>();
    /**
     * A LinkedHashSet keeps listeners in registration order and drops duplicates.
     */
    final Set<NewMailListener> listeners = new LinkedHashSet();
    /**
     * Retries and listener dispatch both run on the main thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by retryKey. An entry means a sync is running or waiting to retry; its value is the
     * number of retries already used.
     */
    final Map<String, Integer> retryCounts = new HashMap();

    private NewMailNotifier() {
    }

    public static NewMailNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * A request for a folder that already has an entry is ignored. A count of 0 means no retry has
     * been used yet.
     */
    public void scheduleSync(long accountId, long mailboxId) {
        String retryKey = retryKey(accountId, mailboxId);
        if (retryCounts.get(retryKey) == null) {
            retryCounts.put(retryKey, 0);
            triggerSync(accountId, mailboxId);
        }
    }

    public void addListener(NewMailListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(NewMailListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public int getUnreadCount(long accountId, long folderId) {
        return AppSettings.getInstance().getNewMailPushCount(accountId, folderId);
    }

    /**
     * Stores the count first, then tells listeners on the main thread.
     */
    public void setUnreadCount(long accountId, long folderId, int i) {
        AppSettings.getInstance().setNewMailPushCount(accountId, folderId, i);
        postNewMailEvent(accountId, folderId, i);
    }

    public void resetUnreadCount(long accountId, long folderId) {
        setUnreadCount(accountId, folderId, 0);
    }

    /**
     * The tag and id 0 must match the ones used when posting.
     */
    public void cancelNotification(long accountId, long folderId) {
        NotificationManager nm = (NotificationManager) LightMailApplication.getInstance().getSystemService("notification");
        nm.cancel(notificationTag(accountId, folderId), 0);
    }

    public void markNotified(long accountId, long folderId) {
        Set<Long> set = this.notifiedFolders.get(accountId);
        if (set == null) {
            set = new HashSet();
            notifiedFolders.put(accountId, set);
        }
        set.add(folderId);
    }

    public void clearNotified() {
        notifiedFolders.clear();
    }

    /**
     * Returns SLOW for every account.
     */
    public static SyncPriority priorityOf(Account account) {
        return SyncPriority.SLOW;
    }

    /**
     * If the folder no longer exists, its retry entry is dropped so a later scheduleSync can start
     * again. Otherwise the wake lock stays held until MailSyncCallback releases it.
     */
    final void triggerSync(long accountId, long folderId) {
        if (!FolderCache.getInstance(accountId).hasFolder(folderId)) {
            this.retryCounts.remove(retryKey(accountId, folderId));
        } else {
            PowerManager pm = (PowerManager) LightMailApplication.getInstance().getSystemService("power");
            // A partial wake lock keeps the CPU running during the sync.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
            wl.acquire();
            AccountMailCache cache = AccountMailCache.forAccount(accountId);
            cache.loadMoreFolder(folderId);
            cache.addSyncListener(new MailSyncCallback(this, accountId, folderId, cache, wl));
        }
    }

    /**
     * Shows nothing unless both the account and the folder are found in the caches.
     */
    final void notifyNewMail(long accountId, long folderId, int count) {
        AccountManager accountManager = AccountManager.getInstance();
        Account account = accountManager.getAccountById(accountId);
        FolderCache folderCache = FolderCache.getInstance(accountId);
        MailFolder folder = folderCache.getFolder(folderId);
        if (account != null && folder != null) {
            AccountMailCache mailCache = AccountMailCache.forAccount(accountId);
            List<ImapMessage> messages = new ArrayList();
            int i = 0;
            // only the first `count` IMAP messages of the folder are considered
            for (AbstractMessage mail : mailCache.getMailsInFolder(folderId)) {
                if (mail instanceof ImapMessage) {
                    if (i < count) {
                        ++i;
                    } else {
                        break;
                    }
                    // At most count messages are collected. With count 0 the loop stops at the
                    // first IMAP message.
                    if (mail.isUnread())
                        messages.add((ImapMessage) mail);
                }
            }
            if (!messages.isEmpty()) {
                this.showNewMailNotification(account, folder, messages);
            }
        }
    }

    private void showNewMailNotification(Account account, MailFolder folder, List<ImapMessage> messages) {
        // Notifies only for sync-enabled folders, and only while PushTimeHelper reports an active
        // time.
        if (folder.isSyncEnabled()) {
            if (PushTimeHelper.getInstance().isActiveNow()) {
                // Errors from statistics are swallowed so they cannot block the notification.
                try {
                    if (!messages.isEmpty())
                        PushStatistics.recordEvent("push_auto_refresh_has_new_mail");
                } catch (Throwable t) {
                }
                Set<Long> folders = this.notifiedFolders.get(account.getAccountId());
                Boolean isFolderExistsInFolders = folders != null && folders.contains(folder.getRowId());
                if (!isFolderExistsInFolders) {
                    int unreadCount = this.getUnreadCount(account.getAccountId(), folder.getRowId());
                    // Example: a stored count of 2 plus 3 new messages gives 5. The 5 is stored
                    // and shown with the plural suffix.
                    unreadCount += messages.size();
                    this.setUnreadCount(account.getAccountId(), folder.getRowId(), unreadCount);
                    TrafficCounter.instance.addUsage(messages.size());
                    // a single mail is previewed unless the account is behind the app lock
                    ImapMessage lastmail = null;
                    if (unreadCount == 1 && (!account.isPasswordEnabled() || !AppLockManager.INSTANCE.hasPassword())) {
                        lastmail = messages.get(0);
                    }

                    Context context = LightMailApplication.getInstance();
                    Intent intent;
                    // With exactly one unread message the tap opens that message; otherwise it
                    // opens the folder.
                    if (unreadCount == 1) {
                        ImapMessage firstMail = messages.get(0);
                        intent = NotificationActionReceiver.createMessageIntent(firstMail.getAccountId(), firstMail.getFolderId(), firstMail.getMsgId());
                    } else {
                        intent = NotificationActionReceiver.createFolderIntent(account.getAccountId(), folder.getRowId());
                    }

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                    String subject;
                    if (lastmail == null) {
                        subject = unreadCount + context.getResources().getQuantityString(R.plurals.new_mail_notification_suffix_for_multi, unreadCount);
                    } else {
                        String from = null;
                        List<MailAddress> senders = lastmail.getFrom();
                        if (!senders.isEmpty()) {
                            MailAddress address = senders.get(0);
                            if (!TextUtils.isEmpty(address.getDisplayName())) {
                                from = address.getDisplayName();
                            } else if (!TextUtils.isEmpty(address.getLocalPart())) {
                                from = address.getLocalPart();
                            }
                        }

                        // Without a display name or local part, the title is getCollapsedSubject
                        // alone.
                        subject = TextUtils.isEmpty(from) ? lastmail.getCollapsedSubject() : from + context.getString(R.string.new_mail_notification_seperator_for_one) + lastmail.getCollapsedSubject();
                    }

                    Notification notification = (new Notification.Builder(context))
                            .setContentTitle(subject)
                            .setContentText(account.getEmailAddrHeader() + "@" + account.getEmailAddrTail())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true).getNotification();
                    notification.defaults = Notification.DEFAULT_LIGHTS;
                    Boolean angryMode = account.isSoundEnabled();
                    if (angryMode) {
                        String ringtone = account.getNotificationSoundUri();
                        // An empty value, or one that fails to parse, falls back to the default
                        // sound.
                        if (TextUtils.isEmpty(ringtone)) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                            notification.sound = null;
                        } else {
                            try {
                                notification.sound = Uri.parse(ringtone);
                            } catch (Exception e) {
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.sound = null;
                            }
                        }
                    } else {
                        notification.sound = null;
                    }

                    if (account.isVibrateEnabled()) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }

                    NotificationManager manager = (NotificationManager) context.getSystemService("notification");
                    // One tag per account and folder, so each folder's notification is replaced
                    // rather than stacked.
                    manager.notify(notificationTag(account.getAccountId(), folder.getRowId()), 0, notification);
                }
            }
        }
    }

    private void postNewMailEvent(long accountId, long folderId, int newCount) {
        mainHandler.post(new NewMailDispatchRunnable(this, accountId, folderId, newCount));
    }

    /**
     * Example: account 3, folder 7 gives "new_mail_3_7".
     */
    private static String notificationTag(long accountId, long folderId) {
        return "new_mail_" + accountId + "_" + folderId;
    }

    /**
     * Example: account 3, folder 7 gives "3_;;_7".
     */
    static String retryKey(long accountId, long folderId) {
        return accountId + "_;;_" + folderId;
    }
}
