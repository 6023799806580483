/*
 * Checks that a send cancelled while it waits to try again ends without a failure notification.
 * ComposeScreen sends a mail to a local server socket that never answers and then hangs up. The
 * test takes the outbox mail's title as the key, cancels it, and waits for a negative send
 * progress and the end of the "sending" notification. ComposeSendFailureTest's titles helper reads
 * the notification titles.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.net.ServerSocket;

import account.AccountMailCache;
import app.mail.model.RelativeMessage;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ComposeCancelSendTest {
    MailFixture fixture;
    ServerSocket smtp;

    @After
    public void stop() throws Exception {
        if (fixture != null) fixture.stop();
        // The socket is closed after the fixture has stopped.
        if (smtp != null) smtp.close();
    }

    /** A send cancelled while it waits to try again (as the outbox's cancel button asks) ends without a failure. */
    @Test
    public void aCancelledSendIsNotSent() throws Exception {
        fixture = new MailFixture();
        smtp = ComposeScreen.silentServer();
        long id = ComposeScreen.sendToSilentServer(fixture, smtp);

        ComposeScreen.hangUp(smtp);
        AccountMailCache cache = AccountMailCache.forAccount(id);
        String key = null;
        // Keeps the title of the last outbox mail as the key; with an empty outbox it stays null.
        for (RelativeMessage m : cache.getOutboxMails()) key = m.getTitle();
        // A progress of zero or more means the send is still tracked before it is cancelled.
        assertTrue(cache.getSendProgress(key) >= 0);
        cache.cancelSend(key);
        // The lambda needs an effectively final copy, because key was reassigned in the loop.
        String finalKey = key;

        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Wait.until("the cancel", () -> cache.getSendProgress(finalKey) < 0
                && !ComposeSendFailureTest.titles(notifications).contains(app.getString(R.string.send_mail_sending)));
        // Checked once after the wait: no notification title may start with the failure text.
        assertTrue(ComposeSendFailureTest.titles(notifications).stream().noneMatch(t -> t.startsWith("The mail could not be sent")));
    }
}
