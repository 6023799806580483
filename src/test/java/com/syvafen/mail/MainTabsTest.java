/*
 * Checks the main screen's bottom bar with a synced inbox: the search and attachment buttons put
 * the matching fragment into fragment_host, and the compose button starts MessageComposeActivity.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.activity.MessageComposeActivity;

import app.ui.AttachmentManagementFragment;
import app.ui.SearchFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theBottomBarSwitchesTabsAndOpensCompose() throws Exception {
        fixture = new MailFixture();
        MainActivity main = MainScreenTest.openInbox(fixture);
        main.findViewById(R.id.search_btn).performClick();
        // A fixed idle period lets the fragment switch finish before the host is inspected. The
        // attachment tab gets the longer pause.
        Wait.idle(500);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_host) instanceof SearchFragment);
        main.findViewById(R.id.attachment_btn).performClick();
        Wait.idle(1500);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_host) instanceof AttachmentManagementFragment);
        main.findViewById(R.id.compose_btn).performClick();
        assertEquals(MessageComposeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
