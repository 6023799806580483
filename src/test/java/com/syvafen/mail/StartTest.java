/*
 * Checks where the splash screen leads on the first two starts. routeFromSplash builds a new
 * splash screen, waits until it has started an activity and returns that activity's class name.
 * The first start must open the guide. The second, with no account saved, must open account setup,
 * so the first run has to leave its guide-shown state behind.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.guide.GuideActivity;
import com.syvafen.mail.guide.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The activity the splash screen opens. */
    static String routeFromSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The peek leaves the intent queued, so the next line can still take it.
        Wait.until("the splash screen to route", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFirstStartShowsTheGuideThenWithNoAccountTheSetupScreen() throws Exception {
        assertEquals(GuideActivity.class.getName(), routeFromSplash());
        assertEquals(AutoAccountSetupActivity.class.getName(), routeFromSplash());
    }
}
