package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;

import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;

import java.util.ArrayList;
import java.util.Collections;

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

    int atBobs() throws Exception {
        return fixture.server.greenMail().getManagers().getImapHostManager()
                .getInbox(fixture.server.greenMail().getUserManager().getUser("bob@example.com")).getMessageCount();
    }

    @Test
    public void aRefusedSendIsRetried() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        GreenMailUser alice = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        alice.setPassword("changed");
        String key = inbox.cache.sendMail(MailRelativeType.NEW_MAIL, -1L, null,
                Collections.singletonList(new MailAddress("Bob Stone", "bob", "example.com")),
                new ArrayList<MailAddress>(), new ArrayList<MailAddress>(), "Second try", "Hello again.", "", false,
                new ArrayList<>(), LoadMode.Original, null, null, null, null, null, null, null, 0, null, null,
                new ArrayList<String>()).second;
        Wait.idle(2500);
        assertEquals(0, atBobs());
        assertTrue("still sending", inbox.cache.getSendProgress(key) >= 0);

        alice.setPassword(MailFixture.PASSWORD);
        Wait.until("the retry delivered", () -> atBobs() == 1);
        Wait.until("the send done", () -> inbox.cache.getSendProgress(key) < 0);
    }
}
