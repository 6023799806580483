package com.syvafen.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.syvafen.mail.helper.PushTimeHelper;

import app.database.AppSettings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push time window that NewMailNotifier checks before it notifies. */
@RunWith(RobolectricTestRunner.class)
public class PushTimeTest {

    static void window(long start, long end) {
        AppSettings.getInstance().setPushTimeStart((start + 86400) % 86400);
        AppSettings.getInstance().setPushTimeEnd((end + 86400) % 86400);
    }

    @Test
    public void theWindowMayCrossMidnightAndOnlyTheChosenDaysCount() {
        // The time of day as the app reads it (Time, on Robolectric's clock).
        Time clock = new Time();
        clock.setToNow();
        long seconds = clock.hour * 3600 + clock.minute * 60;
        PushTimeHelper push = PushTimeHelper.getInstance();
        assertTrue("every day, all day by default", push.isActiveNow());

        window(seconds - 3600, seconds + 3600);
        assertTrue(push.isActiveNow());
        window(seconds + 3600, seconds - 3600);
        assertFalse(push.isActiveNow());
        // From an hour ago to an hour before now: the window crosses midnight and holds now.
        window(seconds - 3600, seconds - 7200);
        assertTrue(push.isActiveNow());

        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        AppSettings.getInstance().setPushDate(String.valueOf(tomorrow));
        assertFalse(push.isActiveNow());
    }
}
