/*
 * Robolectric test that a refresh started on the main screen's PullToRefreshListView fetches mail
 * delivered after the inbox was opened and lists it first.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.widget.PullToRefreshListView;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListRefreshTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void pullingTheListDownShowsNewMail() throws Exception {
        fixture = new MailFixture();
        // openInbox leaves the main screen showing the fixture's INBOX before the new mail
        // arrives.
        MainActivity main = MainScreenTest.openInbox(fixture);
        fixture.server.deliver(MailFixture.EMAIL, "Dan Fox", "dan@example.com", "Tickets for Sunday", "Two seats.", new Date());
        PullToRefreshListView list = main.findViewById(R.id.message_list);
        list.startRefreshing(true);
        // 4 rows: the inbox's 3 mails plus the one just delivered.
        Wait.until("the new mail", () -> MainScreenTest.subjects(list).size() == 4);
        // The new mail is dated now and is newer than the others, so it is expected at the top.
        assertTrue(MainScreenTest.subjects(list).get(0).contains("Tickets for Sunday"));
    }
}
