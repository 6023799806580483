/*
 * Tests the mail screen's reply, forward and quick-reply actions. composeMode() clicks a
 * bottom-bar button, and an optional menu item, and returns the "start as" mode from the compose
 * intent it started. The test checks the modes the screen sends: 2 for a plain reply, 4 and 5 for
 * forwarding with and without attachments, and 3 for reply all. The quick reply is checked end to
 * end: the code waits until the server has received a message to the original sender.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.activity.ComposeSendTest;
import com.syvafen.mail.activity.MessageComposeActivity;

import app.mail.model.AbstractMessage;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MailDetailReplyTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    /** Clicks a bottom-bar button, then the menu item if any, and returns the compose intent's mode. */
    static int composeMode(MailDetailActivity activity, int button, int menuItem, String msgId) {
        // Passing 0 for menuItem means the button is expected to start compose directly, with no
        // menu.
        activity.findViewById(button).performClick();
        if (menuItem != 0) {
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(menuItem).performClick();
            // Picking a menu item must also close the menu.
            assertTrue(!menu.isShowing());
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageComposeActivity.class.getName(), intent.getComponent().getClassName());
        // The compose screen gets the original mail through this extra, and the tests pass the
        // mail's title as the expected id.
        assertEquals(msgId, intent.getStringExtra("intent_extra_key_origin_msg_id"));
        return intent.getIntExtra("intent_extra_key_start_as", -1);
    }

    /**
     * Scans everything the server has received and returns the first message whose first recipient
     * contains the address, or null when none does. Each message must have at least one recipient,
     * or the indexing fails.
     */
    MimeMessage replyTo(String address) throws Exception {
        for (MimeMessage m : synced.fixture.server.received()) {
            if (m.getAllRecipients()[0].toString().contains(address)) return m;
        }
        return null;
    }

    @Test
    public void replyAndForwardOpenComposeAndAQuickReplyIsSent() throws Exception {
        // The hook adds "Team lunch", sent to alice and carol with bob in CC. Because it has other
        // recipients, its reply button offers the reply-all menu.
        synced = new SyncedInbox(1) {
            @Override
            void before(MailFixture fixture) throws Exception {
                // A mail to this account and others.
                MimeMessage group = new MimeMessage(jakarta.mail.Session.getInstance(new java.util.Properties()));
                group.setFrom(new InternetAddress("dora@example.com", "Dora Lee"));
                group.setRecipients(Message.RecipientType.TO, "alice@example.com, carol@example.com");
                group.setRecipients(Message.RecipientType.CC, "bob@example.com");
                group.setSubject("Team lunch");
                group.setSentDate(new java.util.Date());
                group.setText("Who is in?");
                group.saveChanges();
                fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL).deliver(group);
            }
        };
        AbstractMessage mail = synced.mail("Quarterly report");
        MailDetailActivity activity = MailDetailTest.openLoaded(synced, mail);
        String id = mail.getTitle();
        // The mail went to this account alone: a plain reply, without the reply menu.
        assertEquals(2, composeMode(activity, R.id.reply_btn, 0, id));
        assertEquals(4, composeMode(activity, R.id.forward_btn, R.id.forward_with_attachment_btn, id));
        assertEquals(5, composeMode(activity, R.id.forward_btn, R.id.forward_without_attachment_btn, id));

        EditText input = activity.findViewById(R.id.quick_reply_input);
        input.setText("Thanks, got it.");
        activity.findViewById(R.id.quick_reply_send_btn).performClick();
        // A successful send clears the input field straight away, before the server has the
        // message.
        assertEquals("", input.getText().toString());
        // The seeded mails are in received() too; the reply is the one to the sender.
        Wait.until("the reply at the server", () -> replyTo("wang@example.com") != null);
        MimeMessage reply = replyTo("wang@example.com");
        assertEquals("Re: Quarterly report", reply.getSubject());
        assertTrue(ComposeSendTest.textOf(reply.getContent()).contains("Thanks, got it."));
        // The reply must carry an In-Reply-To header, which threads it to the original mail.
        assertTrue(reply.getHeader("In-Reply-To") != null);

        // A mail with other recipients: the reply button offers the menu, and "reply all".
        AbstractMessage group = synced.mail("Team lunch");
        MailDetailActivity groupScreen = MailDetailTest.openLoaded(synced, group);
        assertEquals(3, composeMode(groupScreen, R.id.reply_btn, R.id.reply_all_btn, group.getTitle()));
    }
}
