/*
 * Opens the inbox through MainScreenTest's helper and taps the conversation button. It waits until
 * the message list shows three subjects and expects a ThreadItem at position 1 with the button
 * selected. Tapping home then brings back MessageItem rows.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadModeTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theConversationButtonShowsThreadsAndHomeTheCards() throws Exception {
        fixture = new MailFixture();
        MainActivity main = MainScreenTest.openInbox(fixture);
        ListView list = main.findViewById(R.id.message_list);
        main.findViewById(R.id.conversation_btn).performClick();
        // The wait only counts subjects. The instanceof checks after it show which kind of item
        // the adapter now holds.
        Wait.until("the threads", () -> MainScreenTest.subjects(list).size() == 3);
        assertTrue(list.getItemAtPosition(1) instanceof app.folder.ThreadItem);
        // The selected state marks which view mode is active.
        assertTrue(main.findViewById(R.id.conversation_btn).isSelected());
        main.findViewById(R.id.home_btn).performClick();
        Wait.until("the cards", () -> MainScreenTest.subjects(list).size() == 3);
        assertTrue(list.getItemAtPosition(1) instanceof app.folder.MessageItem);
    }
}
