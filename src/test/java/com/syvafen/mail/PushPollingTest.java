/*
 * Robolectric test of polling for a server without IDLE. relayWithoutIdle puts a local TCP relay
 * in front of the fixture's IMAP port and strips IDLE from the server's CAPABILITY lines.
 * polledAccount starts the push service, saves the account behind the relay, waits for its INBOX,
 * polling alarm and first sync, then clears earlier notification state. pollingAlarmFires moves
 * the main looper's clock to the alarm's time. PushPollingOfflineTest reuses these helpers.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import account.AccountMailCache;
import account.AccountManager;
import account.FolderCache;
import app.mail.model.FolderType;
import app.mail.model.MutableAccount;
import com.syvafen.mail.helper.NewMailNotifier;
import com.syvafen.mail.push.PushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** A server without IDLE: the pushed INBOX is polled on an alarm, and new mail is notified then. */
@RunWith(RobolectricTestRunner.class)
public class PushPollingTest {
    MailFixture fixture;
    /**
     * The relay's listening socket; closing it ends the accept loop.
     */
    ServerSocket relay;

    @After
    public void stop() throws Exception {
        // Closed first, so the accept thread stops before the server behind it does.
        if (relay != null) relay.close();
        if (fixture != null) fixture.stop();
    }

    /** Passes IMAP through to port, but takes IDLE out of the server's CAPABILITY lines. */
    static ServerSocket relayWithoutIdle(int port) throws Exception {
        // Port 0 lets the system pick a free port, read back through getLocalPort; backlog 50;
        // loopback only.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Each accepted connection opens its own connection to the server and gets two pipes, one
        // for each direction.
        new Thread(() -> {
            try {
                while (true) {
                    Socket app = listener.accept();
                    Socket server = new Socket("127.0.0.1", port);
                    // Client to server is copied unchanged.
                    new Thread(() -> pipe(app, server, false)).start();
                    // Only server to client may drop IDLE, since that side carries the CAPABILITY
                    // replies.
                    new Thread(() -> pipe(server, app, true)).start();
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
        return listener;
    }

    /**
     * Copies one side to the other a line at a time, so a CAPABILITY line is seen whole before it
     * is sent on.
     */
    static void pipe(Socket from, Socket to, boolean dropIdle) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                line.write(b);
                if (b == '\n') {
                    // ISO-8859-1 maps each byte to one char and back, so all other bytes pass
                    // through unchanged.
                    String text = line.toString(StandardCharsets.ISO_8859_1);
                    // For example "* CAPABILITY IMAP4rev1 IDLE" goes out as "* CAPABILITY
                    // IMAP4rev1".
                    if (dropIdle && text.contains("CAPABILITY")) text = text.replace(" IDLE", "");
                    out.write(text.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    line.reset();
                }
            }
        } catch (Exception closed) {
            // one side hung up
        } finally {
            // Both sockets close when either side ends, which also stops the pipe for the other
            // direction.
            try {
                from.close();
                to.close();
            } catch (Exception ignored) {
                // closed already
            }
        }
    }

    /** The alarm of the INBOX's polling trigger, as HybridAlarmUtil sets it. */
    static ShadowAlarmManager.ScheduledAlarm pollingAlarm() {
        // Returns the first scheduled alarm whose action has the polling trigger's prefix, or null
        // if there is none yet.
        for (ShadowAlarmManager.ScheduledAlarm alarm : PushTest.alarms().getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("com.syvafen.mail.push.PollingRefreshTrigger.polling.")) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Runs the push service the app started and sets the fixture's account up behind a relay
     * without IDLE; waits until its INBOX polls and its first sync is over. Notifications are on.
     */
    static long polledAccount(MailFixture fixture, ServerSocket relay) throws Exception {
        // The app has already asked for PushService; the test runs it with the intent that was
        // recorded.
        Intent service = shadowOf(PushTest.app()).getNextStartedService();
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MutableAccount account = fixture.account();
        // The account connects to the relay's port instead of the server's, so it never sees IDLE.
        account.receiveServerPort = relay.getLocalPort();
        long id = MailFixture.save(account);
        // Folders are fetched now so the INBOX row can be looked up.
        FolderCache.getInstance(id).requestRefresh();
        Wait.until("the folders", () -> !FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).isEmpty());
        long inbox = PushTest.inbox(id).getRowId();
        Wait.until("a polling alarm", () -> pollingAlarm() != null);
        // The fixture's INBOX holds 3 mails; the first sync is over when all 3 are cached.
        Wait.until("the first sync", () -> AccountMailCache.forAccount(id).getMailsInFolder(inbox).size() == 3);
        // After the sync settles, the unread count and notification it may have left are cleared
        // so only later mail counts.
        Wait.idle(1000);
        NewMailNotifier.getInstance().resetUnreadCount(id, inbox);
        NewMailNotifier.getInstance().cancelNotification(id, inbox);
        AccountManager.getInstance().setSoundEnabled(id, true);
        return id;
    }

    /** Fires the polling alarm: the main looper's clock moves on to its time. */
    static void pollingAlarmFires() {
        ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm();
        // The wait is the alarm's trigger time minus the current elapsed realtime, so the looper
        // reaches exactly that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime()));
    }

    @Test
    public void newMailIsNoticedAtTheNextPoll() throws Exception {
        fixture = new MailFixture();
        relay = relayWithoutIdle(fixture.server.imapPort());
        polledAccount(fixture, relay);
        fixture.server.deliver(MailFixture.EMAIL, "Dave Moss", "dave@example.com", "Build is green", "All tests pass.", new Date());
        // Without IDLE the new mail must stay unseen until a poll runs.
        Wait.idle(1000);
        assertEquals(0, PushTest.notifications().size());

        pollingAlarmFires();
        Wait.until("a notification", () -> PushTest.notifications().size() > 0);
        // The title joins the new mail's sender name and subject with a colon.
        assertEquals("Dave Moss:Build is green",
                shadowOf(PushTest.notifications().getAllNotifications().get(0)).getContentTitle().toString());
    }
}
