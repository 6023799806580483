package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import app.mail.model.MessageBody;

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
        Pair<Long, String> result = inbox.sendToBob("Never mind", "Wrong address.");
        inbox.cache.cancelSend(result.second);
        Wait.until("the send stopped", () -> inbox.cache.getSendProgress(result.second) < 0);
        assertTrue(inbox.cache.getMail(result.first, result.second) instanceof MessageBody);
        Wait.idle(2000);
        assertEquals("nothing at bob's", 0, ServerMail.atBobs(fixture));
    }
}
