/*
 * Makes the server refuse a send by changing alice's password, then checks that the app retries on
 * its own. After 2.5 s Bob's inbox must still be empty and the send still in progress. Once the
 * password is restored, the retry must deliver exactly one mail and the send's progress must fall
 * below zero.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A send the server refuses is tried again after a while, without the user. */
@RunWith(RobolectricTestRunner.class)
public class SendRetryTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aRefusedSendIsRetried() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        GreenMailUser alice = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        // With a wrong password on the server, the app's SMTP login fails, so the first send
        // attempt cannot deliver.
        alice.setPassword("changed");
        String key = inbox.sendToBob("Second try", "Hello again.").second;
        Wait.idle(2500);
        assertEquals(0, ServerMail.atBobs(fixture));
        // A progress of zero or more means the send is still pending. A negative value means it
        // has ended, which the last wait relies on.
        assertTrue("still sending", inbox.cache.getSendProgress(key) >= 0);

        alice.setPassword(MailFixture.PASSWORD);
        Wait.until("the retry delivered", () -> ServerMail.atBobs(fixture) == 1);
        Wait.until("the send done", () -> inbox.cache.getSendProgress(key) < 0);
    }
}
