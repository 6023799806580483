/*
 * Puts a draft straight into the GreenMail user's Drafts mailbox, loads the account's DRAFT folder
 * and opens the stored mail in the composer the way the folder list does. The test replaces the
 * body and sends. It then waits for the mail in the recipient's inbox and checks the subject, the
 * recipient and that only the new text is present. Finally it waits until every message left in
 * the server's Drafts is flagged DELETED, using the server-side MailFolder kept from setup.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Date;
import java.util.Properties;

import account.AccountMailCache;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeEditDraftTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** A draft opened from the Drafts folder (as its list opens it), changed and sent, leaves the Drafts folder. */
    @Test
    public void anEditedDraftIsSentAndLeavesTheDrafts() throws Exception {
        fixture = new MailFixture();
        ImapHostManager imap = fixture.server.greenMail().getManagers().getImapHostManager();
        GreenMailUser user = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        // The mailbox is created before ComposeScreen.account, so the later lookup of the
        // account's DRAFT folders has one to return.
        MailFolder drafts = imap.createMailbox(user, "Drafts");
        MimeMessage draft = new MimeMessage(Session.getInstance(new Properties()));
        draft.setFrom(new InternetAddress(MailFixture.EMAIL));
        draft.setRecipient(Message.RecipientType.TO, new InternetAddress("bob@example.com", "Bob"));
        draft.setSubject("Trip plan");
        draft.setText("First thoughts.", "UTF-8");
        draft.setSentDate(new Date());
        // saveChanges updates the headers before the message is appended.
        draft.saveChanges();
        // The DRAFT flag marks the appended message as a draft on the server.
        drafts.appendMessage(draft, new Flags(Flags.Flag.DRAFT), new Date());
        long id = ComposeScreen.account(fixture);
        app.mail.model.MailFolder folder = FolderCache.getInstance(id).getFoldersByType(FolderType.DRAFT).get(0);
        AccountMailCache cache = AccountMailCache.forAccount(id);
        // loadMoreFolder starts the load; the wait that follows holds until exactly one mail is
        // cached.
        cache.loadMoreFolder(folder.getRowId());
        Wait.until("the drafts", () -> cache.getMailsInFolder(folder.getRowId()).size() == 1);
        AbstractMessage stored = cache.getMailsInFolder(folder.getRowId()).get(0);

        Activity host = ComposeScreen.host();
        // The folder row id and the stored title name the mail to edit.
        MessageComposeActivity.startNewMail(host, id, folder.getRowId(), stored.getTitle());
        MessageComposeActivity compose = ComposeScreen.open(host, 2);
        EditText body = (EditText) compose.findViewById(R.id.msg_content_editor_content_editor);
        // The draft's text must have loaded before it is replaced, or the loaded text could
        // overwrite the new body.
        Wait.until("the draft's text", () -> body.getText().toString().contains("First thoughts."));
        body.setText("Final plan: Friday.");
        ComposeScreen.send(compose);

        // Looked up in bob's inbox: received() counts the draft too, which the app may expunge first.
        Wait.until("the mail at bob's", 60000, () -> fixture.server.greenMail().getUserManager().getUser("bob@example.com") != null
                && !imap.getInbox(fixture.server.greenMail().getUserManager().getUser("bob@example.com")).getMessages().isEmpty());
        MimeMessage sent = imap.getInbox(fixture.server.greenMail().getUserManager().getUser("bob@example.com")).getMessages().get(0).getMimeMessage();
        assertEquals("Trip plan", sent.getSubject());
        // Only the first recipient's address is compared.
        assertEquals("bob@example.com", ((InternetAddress) sent.getAllRecipients()[0]).getAddress());
        // ComposeSendTest.textOf extracts the plain text from the message content.
        String text = ComposeSendTest.textOf(sent.getContent());
        assertTrue(text, text.contains("Final plan: Friday.") && !text.contains("First thoughts."));
        // The server's message list is copied before streaming. allMatch is true on an empty list,
        // so an expunged draft passes as well as a flagged one.
        Wait.until("the draft gone", 60000, () -> new java.util.ArrayList<>(drafts.getMessages()).stream().allMatch(m -> m.getFlags().contains(Flags.Flag.DELETED)));
    }
}
