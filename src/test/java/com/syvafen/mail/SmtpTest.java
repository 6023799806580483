/*
 * Drives the app's SMTP client directly against the fixture's mail server, with a new fixture
 * before each test and stopped after each. One test compares the send-server check for correct and
 * wrong passwords. The other sends a message with the send task's argument order and reads it back
 * from Bob's server inbox, checking its subject, recipient, message id and progress reports.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.AccountManager;
import app.mail.model.Account;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MutableAccount;
import app.mail.parser.SmtpMailServerAccess;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's SMTP client against the mail server, through the calls the send task makes. */
@RunWith(RobolectricTestRunner.class)
public class SmtpTest {
    MailFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new MailFixture();
    }

    @After
    public void stop() {
        fixture.stop();
    }

    @Test
    public void loginAndRefusedLogin() {
        MutableAccount wrong = fixture.account();
        wrong.sendPassword = "not the password";
        // Only the send password differs between the two accounts, so the differing results come
        // from the login alone. 0 is returned for the correct password.
        assertEquals(0, AccountManager.checkSendServer(fixture.account()));
        assertEquals(2007, AccountManager.checkSendServer(wrong));
    }

    @Test
    public void sendWithProgress() throws Exception {
        Account account = new Account(1, fixture.account(), 0);
        List<MailAddress> me = Collections.singletonList(new MailAddress("Alice", "alice", "example.com"));
        List<MailAddress> bob = Collections.singletonList(new MailAddress("Bob", "bob", "example.com"));
        List<Float> progress = new ArrayList<>();
        // The arguments in the order CacheSyncTask passes them.
        SmtpMailServerAccess.sendMessage(account, MailRelativeType.NEW_MAIL, "<MsgIdV1.1@sender.example>", me, bob, null, null,
                System.currentTimeMillis(), "Dinner", "<p>See you at eight.</p>", "See you at eight.", false, null, null,
                null, null, null, 0, null, null, null, null, null, progress::add);

        GreenMailUser recipient = fixture.server.greenMail().getUserManager().getUser("bob@example.com");
        // Read straight from the server's store for Bob rather than through the app.
        List<StoredMessage> inbox = fixture.server.greenMail().getManagers().getImapHostManager().getInbox(recipient).getMessages();
        assertEquals(1, inbox.size());
        MimeMessage sent = inbox.get(0).getMimeMessage();
        assertEquals("Dinner", sent.getSubject());
        assertEquals("bob@example.com", ((InternetAddress) sent.getAllRecipients()[0]).getAddress());
        // The message id passed in is the one the server stores, unchanged.
        assertEquals("<MsgIdV1.1@sender.example>", sent.getMessageID());
        // Progress rises to the whole.
        assertTrue(progress.toString(), progress.size() > 1 && progress.get(0) < 1.0f);
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
    }
}
