/*
 * Checks that push recovers after the network drops. Once PushTest.pushedAccount has the INBOX in
 * IDLE, the test clears the simulated network and restarts the IMAP server on the same port, which
 * ends the open IDLE session. It waits for a reconnect alarm to be scheduled and then to fire. A
 * mail delivered while offline must raise no notification. After a connected Wi-Fi network is
 * restored, a notification for that mail must appear. The helpers act through Robolectric's shadow
 * alarm and connectivity managers for PushTest's application.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.icegreen.greenmail.imap.ImapServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.LocalMailServer;

/** The IDLE connection is lost with the network; push comes back with the network. */
@RunWith(RobolectricTestRunner.class)
public class PushReconnectTest {
    /**
     * Kept as fields so stop can shut them down even when an assertion fails; imap is set only
     * once the replacement server is created, hence the null check.
     */
    MailFixture fixture;
    ImapServer imap;

    @After
    public void stop() {
        if (imap != null) imap.stopService();
        if (fixture != null) fixture.stop();
    }

    /**
     * Scans every scheduled alarm for a saved intent whose action starts with the reconnect
     * prefix, so any suffix after it matches. It returns false once such an alarm has fired or if
     * none was set.
     */
    static boolean reconnectPending() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : PushTest.alarms().getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("com.syvafen.mail.push.IDLEReconnectStrategy.recconnect.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Installs the info as both the active and the Wi-Fi network, then broadcasts
     * CONNECTIVITY_ACTION so the app's receivers read it again; null means no network at all.
     */
    static void network(NetworkInfo info) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) PushTest.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(info);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        PushTest.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void pushComesBackWithTheNetwork() throws Exception {
        fixture = new MailFixture();
        PushTest.pushedAccount(fixture);

        // The network goes away and takes the IDLE connection with it; the server stays up.
        network(null);
        GreenMail greenMail = fixture.server.greenMail();
        int port = greenMail.getImap().getPort();
        // Stopping the service cuts the IDLE socket. The new server shares greenMail's managers,
        // so users and mailboxes survive and the later delivery lands in the same INBOX.
        greenMail.getImap().stopService();
        imap = new ImapServer(new ServerSetup(port, LocalMailServer.HOST, ServerSetup.PROTOCOL_IMAP), greenMail.getManagers());
        imap.startService();
        imap.waitTillRunning(5000);
        Wait.until("a reconnect alarm", PushReconnectTest::reconnectPending);
        // The reconnect finds no network and waits for it.
        Wait.until("the reconnect alarm to fire", () -> !reconnectPending());
        Wait.idle(1000);
        fixture.server.deliver(MailFixture.EMAIL, "Dave Moss", "dave@example.com", "Build is green", "All tests pass.", new Date());
        // The pause gives background work time to act before the notification count is checked.
        Wait.idle(1000);
        assertEquals(0, PushTest.notifications().size());

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Wait.until("a notification", () -> PushTest.notifications().size() > 0);
        assertEquals("Dave Moss:Build is green",
                shadowOf(PushTest.notifications().getAllNotifications().get(0)).getContentTitle().toString());
    }
}
