/*
 * Checks that forwarding the seeded "Quarterly report" through the composer delivers a "Fwd:"
 * message that still holds the original's text and its attachment. forwardReport opens the inbox
 * and has a bare host activity ask for a plain forward or a forward as attachment. It builds the
 * composer from that request once the quotation is in, addresses it to Bob and sends. It then
 * reads back the message that arrives at the server after the three seeded mails. The test calls
 * it for the plain forward and checks the last body part.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.attachment2.MailContentCache;

import com.syvafen.mail.Inbox;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.Wait;

import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeForwardTest {
    /**
     * Each test sets this, and stop only stops a fixture that was made, so a test that fails
     * before creating one adds no NullPointerException.
     */
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** Forwards the seeded "Quarterly report" to Bob, plainly or as attachment, and returns what the server got. */
    static MimeMessage forwardReport(MailFixture fixture, boolean asAttachment) throws Exception {
        Inbox inbox = Inbox.open(fixture);
        // The title taken from the inbox is what the start call uses to find the original, and the
        // same string keys the content cache in the wait below.
        String report = inbox.mail("Quarterly report").getTitle();
        Activity host = ComposeScreen.host();
        if (asAttachment) {
            MessageComposeActivity.startForwardAsAttachment(host, inbox.accountId, inbox.rowId, report, null);
        } else {
            MessageComposeActivity.startForward(host, inbox.accountId, inbox.rowId, report, null);
        }
        MessageComposeActivity compose = ComposeScreen.openQuoting(host);
        if (!asAttachment) {
            // The composer fetches the original's attachment; a send before it is there fails.
            Wait.until("the original's attachment",
                    () -> MailContentCache.getInstance(inbox.accountId).getFileInfo(report, 0) != null);
        }
        ComposeScreen.toBob(compose);
        ComposeScreen.send(compose);

        MimeMessage forward = ComposeScreen.sent(fixture);
        // Both forward forms must keep the original's body line in the sent text, and textOf walks
        // every part to find it.
        assertEquals("Fwd: Quarterly report", forward.getSubject());
        String text = ComposeSendTest.textOf(forward.getContent());
        assertTrue(text, text.contains("The report is attached."));
        return forward;
    }

    /** A forward carries the original's text and its attachment to the new recipient. */
    @Test
    public void aForwardCarriesTheOriginalTextAndAttachment() throws Exception {
        fixture = new MailFixture();
        // The plain forward's content is taken as a multipart, and its last body part, at index
        // getCount() - 1, is taken as the carried attachment.
        MimeMultipart parts = (MimeMultipart) forwardReport(fixture, false).getContent();
        Part attached = parts.getBodyPart(parts.getCount() - 1);
        assertEquals("report.txt", attached.getFileName());
        // The attachment's bytes are decoded as UTF-8 so they can be compared with the seeded
        // text.
        assertEquals("numbers for the quarter", new String(attached.getInputStream().readAllBytes(), "UTF-8"));
    }
}
