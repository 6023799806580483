package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;
import app.mail.model.MessageBody;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A send cancelled from the sending notice at once: nothing leaves, the mail is kept unsent. */
@RunWith(RobolectricTestRunner.class)
public class SendCancelTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aCancelledSendIsKeptInItsFolderUnsent() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        Pair<Long, String> result = inbox.cache.sendMail(MailRelativeType.NEW_MAIL, -1L, null,
                Collections.singletonList(new MailAddress("Bob Stone", "bob", "example.com")),
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Never mind", "Wrong address.", "", false,
                new ArrayList<>(), LoadMode.Original, null, null, null, null, null, null, null, 0, null, null,
                new ArrayList<String>());
        inbox.cache.cancelSend(result.second);
        Wait.until("the send stopped", () -> inbox.cache.getSendProgress(result.second) < 0);
        assertTrue(inbox.cache.getMail(result.first, result.second) instanceof MessageBody);
        Wait.idle(2000);
        assertEquals("nothing at bob's", 0, fixture.server.greenMail().getManagers().getImapHostManager()
                .getInbox(fixture.server.greenMail().getUserManager().getUser("bob@example.com")).getMessageCount());
    }
}
