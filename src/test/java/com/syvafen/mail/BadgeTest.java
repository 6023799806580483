/*
 * Checks that new-mail usage added to TrafficCounter is sent to the launcher as a badge count
 * broadcast, with the app's package and launcher activity. A receiver for the badge action is
 * registered with the package manager before the counts are added.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.syvafen.mail.helper.TrafficCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The new-mail count on the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    @Test
    public void newMailCountGoesToTheLauncherBadge() {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher that takes the badge broadcast.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addReceiverIfNotPresent(launcher);
        packages.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // What NewMailNotifier does for two notified mails, then for one more.
        TrafficCounter.instance.addUsage(2);
        TrafficCounter.instance.addUsage(1);

        Intent badge = null;
        // The loop keeps the last matching broadcast, so it checks the total of 3 and not the 2
        // sent after the first call.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertNotNull(badge);
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        // The class name must be the activity that resolves for the app's launcher intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(app.getPackageManager().resolveActivity(main, 0).activityInfo.name,
                badge.getStringExtra("badge_count_class_name"));
    }
}
