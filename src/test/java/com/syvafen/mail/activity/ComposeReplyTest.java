/*
 * Checks that replying to the seeded "Lunch on Friday" mail sends a "Re:" message with both the
 * typed answer and the quoted original. It also checks that the original then carries the IMAP
 * \Answered flag on the server. The reply is started from a bare host activity, and its composer
 * is built once it quotes the original.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syvafen.mail.Inbox;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeReplyTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aReplyQuotesTheOriginalAndMarksItAnswered() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        Activity host = ComposeScreen.host();
        MessageComposeActivity.startReply(host, inbox.accountId, inbox.rowId, inbox.mail("Lunch on Friday").getTitle(), null);
        MessageComposeActivity compose = ComposeScreen.openQuoting(host);
        ((EditText) compose.findViewById(R.id.msg_content_editor_content_editor)).setText("Noon is fine.");
        ComposeScreen.send(compose);

        MimeMessage reply = ComposeScreen.sent(fixture);
        assertEquals("Re: Lunch on Friday", reply.getSubject());
        String text = ComposeSendTest.textOf(reply.getContent());
        assertTrue(text, text.contains("Noon is fine.") && text.contains("Shall we meet at noon?"));
        // The flag is set after the send, so it is polled: each pass looks through the domain's
        // received mails for the original by subject, and returns false while none matches.
        Wait.until("\\Answered on the original", () -> {
            for (MimeMessage m : fixture.server.greenMail().getReceivedMessagesForDomain("example.com")) {
                if ("Lunch on Friday".equals(m.getSubject())) return m.isSet(Flags.Flag.ANSWERED);
            }
            return false;
        });
    }
}
