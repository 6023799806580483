/*
 * Saves drafts through the cache's saveDraftMail against a MailFixture, then checks the result
 * both in the local cache and in the drafts folder on the fixture's server. Each case stores its
 * fixture in the field so the @After method can stop it. Wait.until polls for the steps that
 * finish after the save call returns: the upload, the swap of the local row for the server copy,
 * and the reading back of the stored content.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.util.Pair;

import account.LocalAttachment;
import app.attachment2.MailContentCache;
import app.database.AppSettings;
import app.database.DatabaseHelper;
import app.mail.model.FolderType;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A draft saved as the compose screen saves it is appended to the server's drafts folder. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    /**
     * Each case sets this first so stop can shut it down; it stays null if a case fails before
     * building it, which the null check in stop covers.
     */
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aDraftIsListedAndAppendedToTheServer() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        List<MailAddress> to = Collections.singletonList(new MailAddress("Carol Diaz", "carol", "example.com"));
        // Only the recipient, subject, body and signature carry data; the other arguments are
        // empty lists, nulls, -1L and 0. The pair's first is compared with a folder id and its
        // second is the key later passed to getMail, findRemoteMail and the attachment query.
        Pair<Long, String> draft = inbox.cache.saveDraftMail(MailRelativeType.NEW_MAIL, -1L, null, to,
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Trip notes", "Half written.", "",
                AppSettings.getInstance().getSignature(), new ArrayList<>(), LoadMode.Original, null, null, null, null,
                null, null, null, 0, null, null, new ArrayList<String>());
        long drafts = inbox.folder(FolderType.DRAFT);
        // The returned folder id must be the account's DRAFT folder.
        assertEquals(drafts, (long) draft.first);
        assertEquals("Trip notes", inbox.cache.getMail(drafts, draft.second).getSubject());

        // The server is searched by the folder's server name, which is looked up from the local
        // folder id.
        String folder = inbox.folders.getFolder(drafts).getServerName();
        Wait.until("the draft on the server", () -> ServerMail.find(fixture, folder, "Trip notes") != null);
        MimeMessage stored = ServerMail.find(fixture, folder, "Trip notes").getMimeMessage();
        // Only the first recipient is checked; its toString joins the display name and address in
        // the form name <local@domain>.
        assertEquals("Carol Diaz <carol@example.com>", stored.getAllRecipients()[0].toString());
        // Both conditions must hold together: exactly one mail in the folder, and the draft's key
        // resolving to a remote mail. This shows the server copy replaced the local one rather
        // than being added beside it.
        Wait.until("the server copy listed in place of the local one",
                () -> inbox.cache.getMailsInFolder(drafts).size() == 1 && inbox.cache.findRemoteMail(draft.second) != null);
    }

    @Test
    public void aDraftsAttachmentKeepsItsStoredFile() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        File file = new File(Files.createTempDirectory("draft").toFile(), "plan.txt");
        Files.write(file.toPath(), "step one".getBytes("UTF-8"));
        List<MailAddress> to = Collections.singletonList(new MailAddress("Carol Diaz", "carol", "example.com"));
        Pair<Long, String> draft = inbox.cache.saveDraftMail(MailRelativeType.NEW_MAIL, -1L, null, to,
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Plan", "The plan.", "",
                AppSettings.getInstance().getSignature(), Collections.singletonList(new LocalAttachment(file)),
                LoadMode.Original, null, null, null, null, null, null, null, 0, null, null, new ArrayList<String>());

        // Once stored, the draft is read back; the row that a later start loads keeps the file.
        MailContentCache contents = MailContentCache.getInstance(inbox.accountId);
        // getContent gives null until the draft has been read back, so this poll keeps the query
        // below from running too early.
        Wait.until("the draft's content", () -> contents.getContent(draft.second) != null);
        // stringForQuery returns the first column of the first row, here the file path of the
        // attachment row keyed by the draft's key.
        String stored = DatabaseUtils.stringForQuery(DatabaseHelper.getDatabase(),
                "SELECT file_path FROM msgid_attachment WHERE msg_id=?", new String[]{draft.second});
        // The stored path goes into the message so a failure shows which path was not a file.
        assertTrue("stored path '" + stored + "'", new File(stored).isFile());
    }
}
