package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The heartbeat every 4.5 minutes ends IDLE and starts it again on the same connection. */
@RunWith(RobolectricTestRunner.class)
public class PushHeartbeatTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** The heartbeat alarm; its action names the IDLE connection's trigger. */
    static ShadowAlarmManager.ScheduledAlarm heartbeat() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : PushTest.alarms().getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("com.syvafen.mail.push.IDLERefreshTrigger.heartbeat.")) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void heartbeatKeepsIdling() throws Exception {
        fixture = new MailFixture();
        PushTest.pushedAccount(fixture);
        ShadowAlarmManager.ScheduledAlarm first = heartbeat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(271));
        Wait.until("the next heartbeat", () -> heartbeat() != null && heartbeat().triggerAtTime > first.triggerAtTime);
        // The same trigger, so the same connection, idles again.
        assertEquals(shadowOf(first.operation).getSavedIntent().getAction(),
                shadowOf(heartbeat().operation).getSavedIntent().getAction());
    }
}
