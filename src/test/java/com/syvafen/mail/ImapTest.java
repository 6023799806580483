/*
 * Runs the client calls against a GreenMail server owned by MailFixture, which is created before
 * each test and stopped after it. A test calls the client, then checks the result either through
 * the client again or, with onServer, through the messages GreenMail itself stores, so server
 * state is read without the code under test. The fixture's INBOX is expected to hold three
 * messages, with a quarterly report carrying a text attachment at index 1. Every test depends on
 * that content, and the move and append tests rely on their changes not carrying into the next
 * test.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.AccountManager;
import app.mail.model.Account;
import app.mail.model.FolderLocator;
import app.mail.model.FolderType;
import app.mail.model.ImapMessage;
import app.mail.model.ImapMessageRef;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import app.mail.model.MailRelativeType;
import app.mail.model.MailboxGroup;
import app.mail.model.MessageInfo;
import app.mail.model.MutableAccount;
import app.mail.parser.ContentSink;
import app.mail.parser.ImapMailListRefreshHelper;
import app.mail.parser.ImapMailServerAccess;
import app.mail.parser.ImapMessageFetchHelper;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's IMAP client against the mail server, through the calls the mail caches make
 * (ImapMailServerAccess, ImapMailListRefreshHelper, ImapMessageFetchHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class ImapTest {
    /**
     * Recreated before every test, so each test starts from the fixture's own server contents.
     */
    MailFixture fixture;
    /**
     * Client-side account with id 1, built from the fixture's account settings.
     */
    Account account;
    /**
     * The folder that list and the fetch calls target; its server name must match GreenMail's
     * INBOX.
     */
    MailFolder inbox = new MailFolder(1, 1, "INBOX", ".", FolderType.INBOX, true);

    @Before
    public void start() throws Exception {
        fixture = new MailFixture();
        account = new Account(1, fixture.account(), 0);
    }

    @After
    public void stop() {
        fixture.stop();
    }

    /**
     * Reads a folder's stored messages straight from GreenMail's host manager for the fixture's
     * user, so assertions see server state and not the client's view of it.
     */
    List<StoredMessage> onServer(String folder) {
        ImapHostManager host = fixture.server.greenMail().getManagers().getImapHostManager();
        GreenMailUser user = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        return ServerMail.messages(host.getFolder(user, folder));
    }

    /**
     * Full refresh of a folder through the list helper, starting from an empty list of known
     * messages.
     */
    List<ImapMessage> list(MailFolder folder) throws Exception {
        return ImapMailListRefreshHelper.refreshAllAndLoadMore(account, folder, new ArrayList<ImapMessage>(), 0).getItems();
    }

    @Test
    public void loginAndRefusedLogin() {
        MutableAccount wrong = fixture.account();
        wrong.receivePassword = "not the password";
        // checkReceiveServer returns 0 for a good login and 2002 when the server refuses the
        // password.
        assertEquals(0, AccountManager.checkReceiveServer(fixture.account()));
        assertEquals(2002, AccountManager.checkReceiveServer(wrong));
        // A password with a space, an ampersand and a quote.
        fixture.server.addUser("carol@example.com", "open \"sesame\" & more");
        MutableAccount carol = fixture.account();
        carol.receiveServerLoginName = "carol@example.com";
        carol.receivePassword = "open \"sesame\" & more";
        // Login with such a password must still succeed, which needs the client to send it as a
        // properly quoted or escaped IMAP string.
        assertEquals(0, AccountManager.checkReceiveServer(carol));
    }

    @Test
    public void foldersAreListedAndTyped() throws Exception {
        GreenMailUser user = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        // Drafts is expected to come back typed DRAFT, and Projects, an ordinary name, as NORMAL.
        fixture.server.greenMail().getManagers().getImapHostManager().createMailbox(user, "Drafts");
        fixture.server.greenMail().getManagers().getImapHostManager().createMailbox(user, "Projects");
        Map<String, FolderType> types = new HashMap<>();
        // Keyed by server name, so each folder created above can be looked up by the name it was
        // created with.
        for (FolderLocator folder : ImapMailServerAccess.getFolderList(account)) {
            types.put(folder.getServerName(), folder.getFolderType());
        }
        assertEquals(FolderType.INBOX, types.get("INBOX"));
        assertEquals(FolderType.DRAFT, types.get("Drafts"));
        assertEquals(FolderType.NORMAL, types.get("Projects"));
        // The synced types the server lacks get the provider's names, to be created on first use.
        assertTrue(types.containsValue(FolderType.SENT));
        assertTrue(types.containsValue(FolderType.TRASH));
    }

    @Test
    public void messageListHeadersBodyAndAttachment() throws Exception {
        List<ImapMessage> mails = list(inbox);
        // The fixture delivers three messages; index 1 is the report, whose sender has a non-ASCII
        // display name and which is still unread.
        assertEquals(3, mails.size());
        ImapMessage report = mails.get(1);
        assertEquals("Quarterly report", report.getSubject());
        assertEquals("王小明", report.getFrom().get(0).getDisplayName());
        assertTrue(report.isUnread());

        // The body is fetched by the UID and message ID taken from the list entry; its HTML and
        // its list of parts come back together.
        MailboxGroup content = ImapMessageFetchHelper.fetchMessage(account, inbox, report.getImapUid(), report.getMsgId());
        assertTrue(content.getHtml(), content.getHtml().contains("The report is attached."));
        ImapMessageRef part = content.getParts().get(0);
        assertEquals("report.txt", part.getFileName());

        // As ParseTask makes the attachment row from the part.
        MessageInfo attachment = new MessageInfo(1, report.getMsgId(), 0, part.getFileName(), part.getSize(),
                part.isEmbedded(), part.getContentId(), part.getTransferEncoding(), part.getMimeType(), part.getMimeSubType(),
                part.getDisposition(), part.getImapIndexInMessage(), report.getMsgId(), 0);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The sink is always ready and appends each chunk to the buffer; finish needs no action
        // because the buffer is read directly afterwards.
        ImapMessageFetchHelper.fetchAttachment(account, inbox, report.getImapUid(), attachment, new ContentSink() {
            public boolean isReady() {
                return true;
            }

            public boolean write(byte[] buffer, int offset, int length, float progress) {
                file.write(buffer, offset, length);
                return true;
            }

            public void finish() {
            }
        }, 1024);
        // The bytes written must decode to exactly the attachment's text, so any transfer encoding
        // has been undone before they reach the sink.
        assertEquals("numbers for the quarter", file.toString("UTF-8"));
    }

    @Test
    public void flagsAndMove() throws Exception {
        ImapMessage report = list(inbox).get(1);
        // Each pair is (message ID, IMAP UID), the shape that the read, flag, copy and delete
        // calls all take.
        List<Pair<String, Long>> pairs = Collections.singletonList(Pair.create(report.getMsgId(), report.getImapUid()));
        // setMailReadInPages returns the message IDs it marked, here just the report's.
        assertEquals(Collections.singletonList(report.getMsgId()), ImapMailServerAccess.setMailReadInPages(account, "INBOX", pairs));
        ImapMailServerAccess.setMailFlaggedInPages(account, "INBOX", pairs);
        // Index 1 on the server is expected to be the report, matching the client's listing order.
        Flags flags = onServer("INBOX").get(1).getFlags();
        assertTrue(flags.contains(Flags.Flag.SEEN));
        assertTrue(flags.contains(Flags.Flag.FLAGGED));

        // A move, as AccountMailCache makes it: copy to the target, then delete from the source.
        MailFolder trash = new MailFolder(2, 1, "Trash", null, FolderType.TRASH, true);
        // Copy and delete each report one message handled; afterwards the inbox drops from 3 to 2,
        // both on the server and in a fresh listing.
        assertEquals(1, ImapMailServerAccess.copyMailInPages(account, inbox, pairs, trash).size());
        assertEquals(1, ImapMailServerAccess.deleteMailInPages(account, "INBOX", pairs).size());
        assertEquals(2, onServer("INBOX").size());
        // The only message in Trash is the copied report.
        assertEquals("Quarterly report", onServer("Trash").get(0).getMimeMessage().getSubject());
        assertEquals(2, list(inbox).size());
    }

    @Test
    public void appendOnce() throws Exception {
        MailFolder drafts = new MailFolder(3, 1, "Drafts", null, FolderType.DRAFT, true);
        List<MailAddress> me = Collections.singletonList(new MailAddress("Alice", "alice", "example.com"));
        for (int i = 0; i < 2; i++) {
            // The same message ID is appended twice; the second call must find it already on the
            // server and add nothing.
            ImapMailServerAccess.appendMessageIfNotExisted(account, drafts, "<MsgIdV1.7@sender.example>", "<MsgIdV1.7@sender.example>",
                    MailRelativeType.NEW_MAIL, true, false, me, me, null, null, System.currentTimeMillis(), "Plans",
                    "<p>Draft body</p>", "Draft body", false, null, null, null, null, null, 0, null, null, null, null, null);
        }
        List<StoredMessage> stored = onServer("Drafts");
        // A single stored message shows that the duplicate append was skipped.
        assertEquals(1, stored.size());
        assertEquals("Plans", stored.get(0).getMimeMessage().getSubject());
        // The draft is stored without the SEEN flag.
        assertFalse(stored.get(0).getFlags().contains(Flags.Flag.SEEN));
    }
}
