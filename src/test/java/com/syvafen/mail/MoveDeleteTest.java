/*
 * Tests that a delete and a move started on the local mail cache show up at once in the cache and
 * then on the IMAP server. The server names of the trash and sent folders are read from the folder
 * cache and used to find the mails on the server, then the local trash listing is checked.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import app.mail.model.FolderType;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Delete and move as the list screens ask for them, carried out on the server. */
@RunWith(RobolectricTestRunner.class)
public class MoveDeleteTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void deleteGoesToTheTrashAndMoveToTheChosenFolder() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        // The first trash folder's server name is used to look the mail up on the server.
        String trash = inbox.folders.getFoldersByType(FolderType.TRASH).get(0).getServerName();
        String sent = inbox.folders.getFoldersByType(FolderType.SENT).get(0).getServerName();
        inbox.cache.deleteMails(inbox.rowId, Collections.singleton(inbox.mail("Holiday photos").getTitle()));
        inbox.cache.moveMails(inbox.rowId, Collections.singleton(inbox.mail("Lunch on Friday").getTitle()),
                inbox.folder(FolderType.SENT));
        // The local cache drops both mails at once, before the server has been told; 1 of the 3
        // remains.
        assertEquals(1, inbox.cache.getMailsInFolder(inbox.rowId).size());
        // The mails must show up in the target folders on the server, not just leave INBOX.
        Wait.until("the mails in their new folders", () -> ServerMail.find(fixture, trash, "Holiday photos") != null
                && ServerMail.find(fixture, sent, "Lunch on Friday") != null);
        // The server's INBOX keeps only the mail that was left in place.
        Wait.until("gone from the server's inbox", () -> ServerMail.folder(fixture, "INBOX").getMessageCount() == 1);
        // The moved-to trash must also list the deleted mail locally once it is synced back.
        Wait.until("the trash listed", () -> inbox.cache.getMailsInFolder(inbox.folder(FolderType.TRASH)).size() == 1);
    }
}
