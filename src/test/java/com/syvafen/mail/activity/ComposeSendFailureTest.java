/*
 * Checks what the user sees when the SMTP server never answers. While the connection hangs, the
 * sending notification is shown. After the server hangs up and then goes away, a network-error
 * failure notification takes its place. A local socket that accepts but never speaks is set as the
 * account's send port. titles collects the shown notifications' titles so the waits can poll for
 * each string.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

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
public class ComposeSendFailureTest {
    MailFixture fixture;
    /**
     * The silent server's socket, which stop closes after the fixture so its port does not stay
     * bound after the test.
     */
    ServerSocket smtp;

    @After
    public void stop() throws Exception {
        if (fixture != null) fixture.stop();
        if (smtp != null) smtp.close();
    }

    /** While the SMTP server keeps silent the send shows its progress; when it hangs up and then refuses, a failure notification replaces it. */
    @Test
    public void aRefusedSendShowsProgressThenFailure() throws Exception {
        fixture = new MailFixture();
        smtp = ComposeScreen.silentServer();
        ComposeScreen.sendToSilentServer(fixture, smtp);

        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Wait.until("the progress", () -> titles(notifications).contains(app.getString(R.string.send_mail_sending)));
        // Hanging up without a greeting fails the first attempt, and closing the socket afterwards
        // leaves nothing listening on that port for the later tries.
        ComposeScreen.hangUp(smtp);
        smtp.close();
        // The sender tries again after 5, 15 and 30 seconds before it gives up.
        Wait.until("the failure", 90000, () -> !titles(notifications).contains(app.getString(R.string.send_mail_sending)));
        List<String> shown = titles(notifications);
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.send_mail_failed_network_error)));
    }

    static List<String> titles(ShadowNotificationManager notifications) {
        List<String> titles = new ArrayList<>();
        for (Notification n : notifications.getAllNotifications()) {
            // String.valueOf turns a missing title into the text "null" rather than throwing, so a
            // notification without a title cannot break the poll.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
