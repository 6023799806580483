/*
 * Sends a reply through the cache's sendMail with the arguments the quick reply passes. It is of
 * REPLY_MAIL type, goes to the original's sender with empty Cc and Bcc, and carries the original's
 * ids, headers and text for quoting. The test waits up to 60 seconds until the server has received
 * a fourth message, this reply, and then until the original in INBOX carries \Answered.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertNotNull;

import app.mail.model.AbstractMessage;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;

import jakarta.mail.Flags;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply sent as the read screen's quick reply sends it marks the original \Answered. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theOriginalIsAnsweredOnTheServer() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        AbstractMessage message = inbox.mail("Lunch on Friday");
        // A null result from sendMail fails the test at once, before either wait starts.
        assertNotNull(inbox.cache.sendMail(MailRelativeType.REPLY_MAIL, -1L, null, message.getFrom(),
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Re: Lunch on Friday", "Noon is fine.", "",
                false, new ArrayList<>(), LoadMode.Original, message.getTitle(), message.getRawMsgId(), message.getFrom(),
                message.getTo(), message.getCc(), message.getBcc(), message.getSubject(), message.getDate(),
                "", "Shall we meet at noon?", new ArrayList<String>()));
        // The count rises from three to four only when the reply reaches the server.
        Wait.until("the reply at bob's", 60000, () -> fixture.server.received().length == 4);
        Wait.until("\\Answered on the server",
                () -> ServerMail.find(fixture, "INBOX", "Lunch on Friday").isSet(Flags.Flag.ANSWERED));
    }
}
