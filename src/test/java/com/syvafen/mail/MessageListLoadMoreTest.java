/*
 * Robolectric test of paging in the main message list: 30 old mails are delivered, the list shows
 * a first page, and scrolling near its end loads the rest.
 */
package com.syvafen.mail;

import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListLoadMoreTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        fixture = new MailFixture();
        // Ten days back, at 86400000 ms per day.
        long old = System.currentTimeMillis() - 86400000L * 10;
        // Each mail is one minute older than the one before, so their order is fixed.
        for (int i = 0; i < 30; i++) {
            fixture.server.deliver(MailFixture.EMAIL, "Old Sender", "old@example.com", "Old news " + i, "Old.", new Date(old - i * 60000L));
        }
        Wait.until("accounts loaded", () -> account.AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        MainActivity main = MainScreenTest.start();
        ListView list = main.findViewById(R.id.message_list);
                // The first page holds 20 rows.
                Wait.until("the first page", () -> MainScreenTest.subjects(list).size() == 20);
        // Selecting the second-to-last row brings the list's end into view, which asks for the
        // next page.
        list.setSelection(list.getCount() - 2);
        // 33 rows: the 30 mails delivered here plus the 3 already in the fixture's INBOX, the
        // count PushPollingTest waits for after its first sync.
        Wait.until("the next page", () -> MainScreenTest.subjects(list).size() == 33);
    }
}
