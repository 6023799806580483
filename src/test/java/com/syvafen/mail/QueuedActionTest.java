/*
 * Checks that a read mark the server refuses is kept and sent later. Changing the user's password
 * makes the server refuse the account. After the mail is marked read in the cache, the server copy
 * still lacks \Seen while the list shows it read. Restoring the password and refreshing the folder
 * must then carry the queued flag to the server.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertFalse;

import com.icegreen.greenmail.user.GreenMailUser;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A change the server refuses stays queued and is carried out at the next refresh. */
@RunWith(RobolectricTestRunner.class)
public class QueuedActionTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aReadMarkWaitsUntilTheServerTakesItAgain() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        GreenMailUser alice = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        alice.setPassword("changed");
        inbox.cache.setMailRead(inbox.rowId, inbox.mail("Holiday photos").getTitle(), false);
        // Three seconds give the refused attempt time to finish before the server copy is checked.
        Wait.idle(3000);
        assertFalse(ServerMail.find(fixture, "INBOX", "Holiday photos").isSet(Flags.Flag.SEEN));
        assertFalse("still shown read", inbox.mail("Holiday photos").isUnread());

        alice.setPassword(MailFixture.PASSWORD);
        inbox.cache.loadMoreFolder(inbox.rowId);
        Wait.until("\\Seen on the server", () -> ServerMail.find(fixture, "INBOX", "Holiday photos").isSet(Flags.Flag.SEEN));
    }
}
