/*
 * Checks that the push switch on the notification card turns the INBOX's sync flag off and on, and
 * that IDLE stops and restarts with it, seen through PushTest.idling's heartbeat alarm. pushSwitch
 * builds a new screen on each call, so the second read shows the stored state rather than the
 * clicked view's own selection.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.syvafen.mail.activity.settings.AccountNotifyListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push switch on an account's notification card turns its INBOX's push off and on. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Inflates row 0, the card of the only account pushedAccount saved, and finds the switch
     * inside its push wrapper.
     */
    static View pushSwitch() {
        AccountNotifyListActivity screen = Robolectric.buildActivity(AccountNotifyListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.button_push_wrapper).findViewById(R.id.switch_button);
    }

    @Test
    public void pushOfAnAccountTurnsOffAndOn() throws Exception {
        fixture = new MailFixture();
        long id = PushTest.pushedAccount(fixture);

        View push = pushSwitch();
        assertTrue(push.isSelected());
        push.performClick();
        assertFalse(PushTest.inbox(id).isSyncEnabled());
        Wait.until("IDLE stopped", () -> !PushTest.idling());
        assertFalse("the reopened screen shows it off", pushSwitch().isSelected());

        pushSwitch().performClick();
        assertTrue(PushTest.inbox(id).isSyncEnabled());
        Wait.until("IDLE again", PushTest::idling);
    }
}
