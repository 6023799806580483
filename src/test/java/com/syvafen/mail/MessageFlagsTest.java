package com.syvafen.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jakarta.mail.Flags;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Read, unread and star as the list and read screens ask for them (the read flag holds "unread",
 * as AbstractMessage.isUnread() does), carried out on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlagsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void readUnreadAndStarReachTheServer() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        String key = inbox.mail("Lunch on Friday").getTitle();
        inbox.cache.setMailRead(inbox.rowId, key, false);
        assertFalse("unread", inbox.mail("Lunch on Friday").isUnread());
        Wait.until("\\Seen on the server",
                () -> ServerMail.find(fixture, "INBOX", "Lunch on Friday").isSet(Flags.Flag.SEEN));
        // The next changes come while the first run of the queue may still go on.
        inbox.cache.setMailsMarked(inbox.rowId, Collections.singleton(key), true);
        inbox.cache.setMailsRead(inbox.rowId, Collections.singleton(key), true);
        assertTrue(inbox.mail("Lunch on Friday").isUnread());
        Wait.until("\\Flagged set and \\Seen cleared on the server", () -> {
            Flags flags = ServerMail.find(fixture, "INBOX", "Lunch on Friday").getFlags();
            return flags.contains(Flags.Flag.FLAGGED) && !flags.contains(Flags.Flag.SEEN);
        });
    }
}
