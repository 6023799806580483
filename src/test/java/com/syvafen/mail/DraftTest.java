package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import app.database.AppSettings;
import app.mail.model.FolderType;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;

import jakarta.mail.internet.MimeMessage;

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
        Pair<Long, String> draft = inbox.cache.saveDraftMail(MailRelativeType.NEW_MAIL, -1L, null, to,
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Trip notes", "Half written.", "",
                AppSettings.getInstance().getSignature(), new ArrayList<>(), LoadMode.Original, null, null, null, null,
                null, null, null, 0, null, null, new ArrayList<String>());
        long drafts = inbox.folder(FolderType.DRAFT);
        assertEquals(drafts, (long) draft.first);
        assertEquals("Trip notes", inbox.cache.getMail(drafts, draft.second).getSubject());

        String folder = inbox.folders.getFolder(drafts).getServerName();
        Wait.until("the draft on the server", () -> ServerMail.find(fixture, folder, "Trip notes") != null);
        MimeMessage stored = ServerMail.find(fixture, folder, "Trip notes").getMimeMessage();
        assertEquals("Carol Diaz <carol@example.com>", stored.getAllRecipients()[0].toString());
        Wait.until("the server copy listed in place of the local one",
                () -> inbox.cache.getMailsInFolder(drafts).size() == 1 && inbox.cache.findRemoteMail(draft.second) != null);
    }
}
