/*
 * Sends a new mail with a text file attached, using the same cache call the compose screen makes.
 * A send listener records progress counts and a success or failure outcome. The test waits for the
 * outcome and then checks the fixture server's last received message: subject, recipient and
 * attachment name. It then finds the local copy in Sent under the returned key. Last, it polls
 * contact search until the recipient appears.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import account.ContactCache;
import account.LocalAttachment;
import account.MessageListener;
import app.database.AppSettings;
import app.mail.model.AbstractMessage;
import app.mail.model.EmailContact;
import app.mail.model.FolderType;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageHeader;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new mail with an attachment sent as the compose screen sends it. */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aMailIsSentWithProgressFiledInSentAndItsRecipientBecomesAContact() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        List<Integer> progress = new ArrayList<Integer>();
        // Three states in a one-element array the listener can set: null while pending, TRUE on
        // onMessageFlag, FALSE on onMessageTyped.
        final Boolean[] sent = {null};
        inbox.cache.addSendListener(new MessageListener() {
            public void onMessage(long accountId, MessageHeader message) {
            }

            // Each index count reported while sending is kept, so the test can require at least
            // one progress report.
            public void onMessageIndexed(long accountId, MessageHeader message, int count) {
                progress.add(count);
            }

            // Any flag callback counts as success, whatever the cancelled argument holds.
            public void onMessageFlag(long accountId, MessageHeader message, boolean cancelled) {
                sent[0] = true;
            }

            public void onMessageRemoved(long accountId, MessageHeader message) {
            }

            // An error callback is recorded as a failed send.
            public void onMessageTyped(long accountId, MessageHeader message, int error) {
                sent[0] = false;
            }

            public void onMessageChanged(long accountId, MessageHeader message) {
            }
        });
        File file = new File(Files.createTempDirectory("send").toFile(), "plan.txt");
        Files.write(file.toPath(), "step one".getBytes("UTF-8"));
        List<MailAddress> to = Collections.singletonList(new MailAddress("Bob Stone", "bob", "example.com"));
        // A NEW_MAIL with -1 as its related message id, empty cc and bcc lists, the current
        // signature and one attachment. result.second is the key later used to find the copy in
        // Sent.
        Pair<Long, String> result = inbox.cache.sendMail(MailRelativeType.NEW_MAIL, -1L, null, to,
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Plan", "Here is the plan.", "",
                AppSettings.getInstance().getSignature(), Collections.singletonList(new LocalAttachment(file)),
                LoadMode.Original, null, null, null, null, null, null, null, 0, null, null, new ArrayList<String>());
        assertNotNull(result);

        Wait.until("the send result", () -> sent[0] != null);
        assertEquals(Boolean.TRUE, sent[0]);
        assertTrue("progress " + progress, !progress.isEmpty());
        // The newest message is the last in the server's received array.
        MimeMessage received = fixture.server.received()[fixture.server.received().length - 1];
        assertEquals("Plan", received.getSubject());
        assertEquals("Bob Stone <bob@example.com>", received.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) received.getContent();
        // Part 0 holds the text, so the attachment is expected as part 1.
        assertEquals("plan.txt", parts.getBodyPart(1).getFileName());
        // Filed locally in Sent at once; the server copy follows after the undo time.
        AbstractMessage copy = inbox.cache.getMail(inbox.folder(FolderType.SENT), result.second);
        assertEquals("Plan", copy.getSubject());

        // As the compose screen's address field asks, until the contact is stored.
        final List<EmailContact> found = new ArrayList<EmailContact>();
        // Search is repeated on each poll. found keeps growing across polls, so found.get(0) is
        // the first name-prefix match any poll returned.
        Wait.until("bob among the contacts", () -> {
            ContactCache.getInstance(inbox.accountId).search("bob", (accountId, prefix, addr, nameHint, namePrefix,
                    nameContain, addrStart, addrContain, labelStart, labelContain, domainStart, domainContain) -> {
                if (namePrefix != null) found.addAll(namePrefix);
            });
            return !found.isEmpty();
        });
        assertEquals("Bob Stone", found.get(0).getDisplayName());
    }
}
