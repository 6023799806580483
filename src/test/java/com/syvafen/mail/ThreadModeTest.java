package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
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
        System.out.println("CARDS " + MainScreenTest.subjects(list) + " " + list.getAdapter());
        main.findViewById(R.id.conversation_btn).performClick();
        Wait.idle(2000);
        System.out.println("THREADS " + MainScreenTest.subjects(list) + " " + list.getAdapter());
        main.findViewById(R.id.home_btn).performClick();
        Wait.idle(2000);
        System.out.println("CARDS2 " + MainScreenTest.subjects(list) + " " + list.getAdapter());
    }
}
