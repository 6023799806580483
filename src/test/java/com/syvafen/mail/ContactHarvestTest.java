/*
 * Checks that contacts are gathered from the Sent folder. Each test puts mails into a "Sent
 * Messages" mailbox on the fixture's server and opens an Inbox on the account. The first polls an
 * address search for "erin" until its name-prefix results list her. The second fills the folder
 * with 499 distinct recipients and waits until AppSettings marks the account's contacts as
 * fetched.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.store.MailFolder;

import account.ContactCache;
import app.database.AppSettings;
import app.mail.model.EmailContact;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first address search of an account gathers the recipients of the mails in its Sent folder. */
@RunWith(RobolectricTestRunner.class)
public class ContactHarvestTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theRecipientsOfSentMailBecomeContacts() throws Exception {
        fixture = new MailFixture();
        MimeMessage sent = new MimeMessage(Session.getInstance(new Properties()));
        sent.setFrom(new InternetAddress(MailFixture.EMAIL));
        sent.setRecipient(Message.RecipientType.TO, new InternetAddress("erin@example.com", "Erin Fox"));
        sent.setSubject("Minutes");
        sent.setText("Attached are the minutes.");
        sent.setSentDate(new Date());
        // The sent folder under the name the app looks for on a server it has no mapping for.
        MailFolder folder = fixture.server.greenMail().getManagers().getImapHostManager().createMailbox(
                fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL), "Sent Messages");
        folder.appendMessage(sent, new Flags(Flags.Flag.SEEN), new Date());
        Inbox inbox = Inbox.open(fixture);

        // Results arrive through a callback, so they are gathered in a list the lambda captures;
        // it is not cleared between polls.
        final List<EmailContact> found = new ArrayList<EmailContact>();
        Wait.until("erin among the contacts", () -> {
            // Of the callback's many result lists only namePrefix is read; it may be null.
            ContactCache.getInstance(inbox.accountId).search("erin", (accountId, prefix, addr, nameHint, namePrefix,
                    nameContain, addrStart, addrContain, labelStart, labelContain, domainStart, domainContain) -> {
                if (namePrefix != null) found.addAll(namePrefix);
            });
            return !found.isEmpty();
        });
        // The address's local part must be "erin", the part before the @.
        assertEquals("erin", found.get(0).getLocalPart());
    }

    @Test
    public void aSentFolderOneContactShortOfTheLimitIsScannedToItsEnd() throws Exception {
        fixture = new MailFixture();
        MailFolder folder = fixture.server.greenMail().getManagers().getImapHostManager().createMailbox(
                fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL), "Sent Messages");
        // The oldest mail names nobody new; the 300 newest name 499 people, one short of the 500 asked for.
        folder.appendMessage(sentTo("p0@example.com"), new Flags(Flags.Flag.SEEN), new Date());
        for (int i = 0; i < 300; i++) {
            // Each of the 300 mails names p0 to p299, and the first 199 also name q0 to q198: 300
            // + 199 = 499 people.
            folder.appendMessage(sentTo("p" + i + "@example.com" + (i < 199 ? ", q" + i + "@example.com" : "")),
                    new Flags(Flags.Flag.SEEN), new Date());
        }
        Inbox inbox = Inbox.open(fixture);

        Wait.until("the scan of the Sent folder finished", () -> {
            // Each poll asks for the contacts before it reads the fetched flag for this account.
            ContactCache.getInstance(inbox.accountId).getContacts();
            return AppSettings.getInstance().isContactPreDownloaded(inbox.accountId);
        });
    }

    static MimeMessage sentTo(String addresses) throws Exception {
        MimeMessage sent = new MimeMessage(Session.getInstance(new Properties()));
        sent.setFrom(new InternetAddress(MailFixture.EMAIL));
        // InternetAddress.parse splits the comma-separated list, so one mail can name two
        // recipients.
        sent.setRecipients(Message.RecipientType.TO, InternetAddress.parse(addresses));
        sent.setSubject("Notes");
        sent.setText("See you.");
        sent.setSentDate(new Date());
        return sent;
    }
}
