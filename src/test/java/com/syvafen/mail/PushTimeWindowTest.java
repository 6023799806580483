package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import java.util.Date;

import account.AccountMailCache;
import app.database.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New mail outside the push time window is fetched but not notified. */
@RunWith(RobolectricTestRunner.class)
public class PushTimeWindowTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void noNotificationOutsideThePushTime() throws Exception {
        fixture = new MailFixture();
        // As the push time screen stores it: every day, from one to two hours from now (the
        // clock PushTimeHelper reads).
        Time now = new Time();
        now.setToNow();
        long seconds = now.hour * 3600 + now.minute * 60;
        AppSettings.getInstance().setPushDate("0");
        AppSettings.getInstance().setPushTimeStart((seconds + 3600) % 86400);
        AppSettings.getInstance().setPushTimeEnd((seconds + 7200) % 86400);
        long id = PushTest.pushedAccount(fixture);
        long inbox = PushTest.inbox(id).getRowId();
        fixture.server.deliver(MailFixture.EMAIL, "Dave Moss", "dave@example.com", "Build is green", "All tests pass.", new Date());

        Wait.until("the new mail", () -> AccountMailCache.forAccount(id).getMailsInFolder(inbox).size() == 4);
        Wait.idle(1000);
        assertEquals(0, PushTest.notifications().size());
    }
}
