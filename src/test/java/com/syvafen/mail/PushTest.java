package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Date;
import java.util.List;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.helper.NewMailNotifier;
import com.syvafen.mail.push.PushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * New mail in the background: the app starts the push service, the INBOX idles on the mail
 * server, and a mail delivered there shows a notification that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static MailFolder inbox(long accountId) {
        return FolderCache.getInstance(accountId).getFoldersByType(FolderType.INBOX).get(0);
    }

    /** Whether an IDLE connection waits on the server: it set its heartbeat alarm. */
    static boolean idling() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("com.syvafen.mail.push.IDLERefreshTrigger.heartbeat.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the push service the app started, sets the fixture's account up (its INBOX gets push)
     * and waits until the INBOX idles and its first sync is over; the inbox screen has been seen.
     */
    static long pushedAccount(MailFixture fixture) throws Exception {
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        FolderCache.getInstance(id).requestRefresh();
        Wait.until("the folders", () -> !FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).isEmpty());
        long inbox = inbox(id).getRowId();
        assertTrue(inbox(id).isSyncEnabled());
        Wait.until("IDLE", PushTest::idling);
        Wait.until("the first sync", () -> AccountMailCache.forAccount(id).getMailsInFolder(inbox).size() == 3);
        Wait.idle(1000);
        // What the inbox screen does on resume and on pause.
        NewMailNotifier.getInstance().resetUnreadCount(id, inbox);
        NewMailNotifier.getInstance().cancelNotification(id, inbox);
        return id;
    }

    /** The 5-minute alarm that brings the app up again, set when the app starts. */
    static boolean repeatAlarmSet() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.interval == 300000L && "com.syvafen.mail.intent.action.REPEAT_START_APP"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newMailIsNotifiedAndTheTapOpensIt() throws Exception {
        fixture = new MailFixture();
        Wait.until("the 5-minute alarm", PushTest::repeatAlarmSet);
        long id = pushedAccount(fixture);
        AccountManager.getInstance().setSoundEnabled(id, true);
        fixture.server.deliver(MailFixture.EMAIL, "Dave Moss", "dave@example.com", "Build is green", "All tests pass.", new Date());

        Wait.until("a notification", () -> notifications().size() > 0);
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Dave Moss:Build is green", shadowOf(notification).getContentTitle().toString());
        // The account's sound is on, its vibration off.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, notification.defaults);

        // The tap: the system hands the notification's intent to the receiver the manifest names.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(tap, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app(), tap);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("viewMessage", open.getAction());
        AbstractMessage newest = AccountMailCache.forAccount(id).getMailsInFolder(inbox(id).getRowId()).get(0);
        assertEquals("Build is green", newest.getSubject());
        assertEquals(newest.getMsgId(), open.getStringExtra("msgId"));
    }
}
