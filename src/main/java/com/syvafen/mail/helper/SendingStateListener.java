/*
 * Turns message-sending events from the account layer into status-bar notifications and toasts. It
 * shares the helper's notification manager and its maps of notification ids and times, keyed per
 * header. Progress events post or replace the sending notification. The other three events drop
 * the header's map entries, cancel its notification and show a result toast, and onMessageTyped
 * also posts a failure notification. Every handler calls startNotifyService.
 */
package com.syvafen.mail.helper;

import android.app.Notification;
import android.content.Context;
import android.util.Pair;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.ToastHelper;

import account.MessageListener;
import app.mail.model.MessageHeader;

class SendingStateListener implements MessageListener {
    final MailSendingStateNotifyHelper helper;

    SendingStateListener(MailSendingStateNotifyHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onMessage(long accountId, MessageHeader header) {
        // The pair holds the notification id as an Integer and the Notification itself; notify
        // with an id that is already shown replaces that notification instead of adding one.
        Pair notification = this.helper.buildSendingNotification(header);
        this.helper.notificationManager.notify((
                (Integer) notification.first), (
                (Notification) notification.second));
        MailSendingStateNotifyHelper.startNotifyService();

        Context context = LightMailApplication.getInstance();
        // Unlike onMessageIndexed and onMessageRemoved, this event also shows a start toast.
        // Toasts in the other handlers pass false, while the failure toasts in onMessageTyped pass
        // true.
        ToastHelper.showMessage(context.getString(R.string.send_mail_start), false);
    }

    @Override
    public void onMessageIndexed(long accountId, MessageHeader header, int portionIndex) {
        Pair notification = this.helper.buildSendingNotification(header);
        this.helper.notificationManager.notify((
                (Integer) notification.first), (
                (Notification) notification.second));
        MailSendingStateNotifyHelper.startNotifyService();
    }

    @Override
    public void onMessageRemoved(long accountId, MessageHeader header) {
        Pair notification = this.helper.buildSendingNotification(header);
        this.helper.notificationManager.notify((
                (Integer) notification.first), (
                (Notification) notification.second));
        MailSendingStateNotifyHelper.startNotifyService();
    }

    @Override
    public void onMessageChanged(long accountId, MessageHeader header) {
        // Removing the tracked id returns null when no sending notification was recorded for this
        // header, and then nothing is cancelled.
        Integer notificationId = this.helper.notificationIds.remove(MailSendingStateNotifyHelper.buildSendingKey(header));
        if (notificationId != null) {
            this.helper.notificationManager.cancel(notificationId.intValue());
        }

        // The time entry is dropped too, so neither map keeps state for this message.
        this.helper.notificationTimes.remove(MailSendingStateNotifyHelper.buildSendingTimeKey(header));
        MailSendingStateNotifyHelper.startNotifyService();

        Context context = LightMailApplication.getInstance();
        // This event's toast uses the cancel-succeeded text.
        ToastHelper.showMessage(context.getString(R.string.send_mail_cancel_succ), false);
    }

    @Override
    public void onMessageFlag(long accountId, MessageHeader header, boolean cancelRequested) {
        Integer notificationId = this.helper.notificationIds.remove(MailSendingStateNotifyHelper.buildSendingKey(header));
        if (notificationId != null) {
            this.helper.notificationManager.cancel(notificationId.intValue());
        }

        this.helper.notificationTimes.remove(MailSendingStateNotifyHelper.buildSendingTimeKey(header));
        MailSendingStateNotifyHelper.startNotifyService();

        // cancelRequested chooses between the plain success text and the text for a message that
        // was sent although a cancel was asked for.
        String text = cancelRequested ? LightMailApplication.getInstance().getString(R.string.send_mail_succ_but_want_cancel) : LightMailApplication.getInstance().getString(R.string.send_mail_succ);
        ToastHelper.showMessage(text, false);
    }

    @Override
    public void onMessageTyped(long accountId, MessageHeader header, int errorCode) {
        // Same cleanup as onMessageChanged, done before the failure notification is posted.
        Integer notificationId = this.helper.notificationIds.remove(MailSendingStateNotifyHelper.buildSendingKey(header));
        if (notificationId != null) {
            this.helper.notificationManager.cancel(notificationId.intValue());
        }

        this.helper.notificationTimes.remove(MailSendingStateNotifyHelper.buildSendingTimeKey(header));
        MailSendingStateNotifyHelper.startNotifyService();

        // The failure notification uses the tag-and-id form of notify: the String tag from the
        // builder with the fixed id 1000101. Each tag therefore gets its own notification,
        // separate from the integer-id sending notifications.
        Pair failedNotification = this.helper.buildFailedNotification(header, errorCode);
        this.helper.notificationManager.notify((
                (String) failedNotification.first), 1000101, (
                (Notification) failedNotification.second));
        // Code 2007 goes to the AuthErrorManager listeners with the account id instead of a toast;
        // every other code shows a toast.
        if (errorCode == 2007) {
            AuthErrorManager.getInstance().notifyListeners(AuthErrorType.SEND_MAIL_FAILED_AUTH_FAIL, Long.valueOf(accountId));
        } else {
            Context context = LightMailApplication.getInstance();
            switch (errorCode) {
                // For 1002 the text depends on whether NetworkMonitor reports a network; for
                // example, no network gives the no-network text.
                case 1002: {
                    String text = null;
                    if (NetworkMonitor.INSTANCE.isNetworkAvailable()) {
                        text = context.getString(R.string.send_mail_failed_network_error);
                    } else {
                        text = context.getString(R.string.send_mail_failed_no_network);
                    }

                    ToastHelper.showMessage(text, true);
                    return;
                }
                case 1005: {
                    ToastHelper.showMessage(context.getString(R.string.send_mail_failed_attachment_download_stop), true);
                    return;
                }
                case 1006: {
                    ToastHelper.showMessage(context.getString(R.string.send_mail_failed_progress_killed), true);
                    return;
                }
                case 2006: {
                    ToastHelper.showMessage(context.getString(R.string.send_mail_failed_server_wrong_result), true);
                    return;
                }
                case 2022: {
                    ToastHelper.showMessage(context.getString(R.string.send_mail_failed_too_large), true);
                    return;
                }
                // Codes without a case here, unknown ones included, fall back to the generic
                // failure text.
                default: {
                    ToastHelper.showMessage(context.getString(R.string.send_mail_failed), true);
                }
            }

        }

    }
}
