/*
 * Robolectric test that a polling alarm firing with no network does not poll at once, and that new
 * mail is found and notified once a Wi-Fi network comes back. It reuses PushPollingTest's relay
 * without IDLE and its account setup, and PushReconnectTest's network switch.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A polling alarm that fires while the network is down polls once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class PushPollingOfflineTest {
    MailFixture fixture;
    /**
     * Kept so stop() can close it, which ends the relay's accept loop.
     */
    ServerSocket relay;

    @After
    public void stop() throws Exception {
        // The relay closes before the fixture so no new connection reaches a stopped server.
        if (relay != null) relay.close();
        if (fixture != null) fixture.stop();
    }

    @Test
    public void thePollWaitsForTheNetwork() throws Exception {
        fixture = new MailFixture();
        // Hiding IDLE leaves the account on polling instead of push.
        relay = PushPollingTest.relayWithoutIdle(fixture.server.imapPort());
        PushPollingTest.polledAccount(fixture, relay);
        fixture.server.deliver(MailFixture.EMAIL, "Dave Moss", "dave@example.com", "Build is green", "All tests pass.", new Date());
        // No active network is set before the alarm fires.
        PushReconnectTest.network(null);
        PushPollingTest.pollingAlarmFires();
        // A second is left for a poll that must not notify while offline.
        Wait.idle(1000);
        assertEquals(0, PushTest.notifications().size());

        // A connected Wi-Fi network comes back; the poll it was waiting for must now run.
        PushReconnectTest.network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Wait.until("a notification", () -> PushTest.notifications().size() > 0);
        // The title joins the new mail's sender name and subject with a colon.
        assertEquals("Dave Moss:Build is green",
                shadowOf(PushTest.notifications().getAllNotifications().get(0)).getContentTitle().toString());
    }
}
