/*
 * Reads a message as the read screen does and downloads its attachment. loadContent gives the body
 * from memory or, once fetched, through a ContentListener, so either path fills a one-element
 * slot. The test then checks the HTML body and the single non-embedded attachment. It downloads
 * the attachment with loadAttachment and polls getFileInfo until the file exists, then compares
 * the file's text.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.attachment2.AttachmentInfo;
import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.mail.model.AbstractMessage;
import app.mail.model.MessageDetail;
import app.mail.model.MessageInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadMessageTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aMessageOpensWithItsBodyAndItsAttachmentDownloads() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        AbstractMessage report = inbox.mail("Quarterly report");

        // As the read screen asks: the body from memory, else a notice once it is fetched.
        MailContentCache contents = MailContentCache.getInstance(inbox.accountId);
        // An array because the anonymous listener and the lambdas can capture only effectively
        // final locals, yet both must set the value.
        final MessageDetail[] loaded = {null};
        contents.addContentListener(new ContentListener() {
            public void onLoaded(long requestTime, String msgId, MessageDetail content) {
                // Only the requested message counts, matched by the title that was passed to
                // loadContent as the message id.
                if (msgId.equals(report.getTitle())) loaded[0] = content;
            }

            // A failed load ends the test at once with its error code.
            public void onFailed(long requestTime, String msgId, int error) {
                throw new AssertionError("content failed: " + error);
            }
        });
        loaded[0] = contents.loadContent(report.getTitle(), true, report.getFolderId(), report.getFrom());
        Wait.until("the body", () -> loaded[0] != null);
        assertTrue(loaded[0].getRawHtml(), loaded[0].getRawHtml().contains("The report is attached."));
        assertEquals(1, loaded[0].getNonEmbeddedAttachments().size());
        MessageInfo attachment = loaded[0].getNonEmbeddedAttachments().get(0);
        assertEquals("report.txt", attachment.getFileName());

        // Attachments are keyed by the attachment's message id and its index within the mail, and
        // getFileInfo is read with the same pair.
        contents.loadAttachment(report.getFolderId(), attachment.getMsgId(), attachment.getIdInMail());
        Wait.until("the download", () -> contents.getFileInfo(attachment.getMsgId(), attachment.getIdInMail()) != null);
        AttachmentInfo file = contents.getFileInfo(attachment.getMsgId(), attachment.getIdInMail());
        assertEquals("numbers for the quarter",
                new String(Files.readAllBytes(new File(file.fileName).toPath()), StandardCharsets.UTF_8));
    }
}
