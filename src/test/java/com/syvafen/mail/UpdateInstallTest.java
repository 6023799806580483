/*
 * Covers Install in MainActivity's update dialog. A local HttpServer fails the first download with
 * status 500 and stalls the second at half, while the notification with tag "update_notification"
 * and id 100 reports progress. The test taps Install, waits for the failure title, taps the
 * notification to retry, waits for 50% and the downloading title, then taps again to cancel. It
 * expects the notification to be gone and exactly two requests served. The test relies on the same
 * tap meaning retry after a failure and cancel during a download.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.syvafen.mail.helper.AppUpdateManager;
import com.syvafen.mail.service.DownloadUpdateService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rpcserver.RpcServerStandIn;

/** Install in MainActivity's update dialog downloads; the notification's taps retry and cancel. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
    MailFixture fixture;
    RpcServerStandIn rpc;
    HttpServer web;

    @After
    public void stop() {
        if (rpc != null) rpc.stop();
        if (web != null) web.stop(0);
        if (fixture != null) fixture.stop();
    }

    static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by tag and id. It returns null once the notification is
        // cancelled, which the final assertNull checks.
        return shadowOf(nm).getNotification("update_notification", 100);
    }

    /** Taps the notification: its PendingIntent starts DownloadUpdateService. */
    static void tap(Notification n) {
        // The saved intent is the one the notification's PendingIntent carries. Building
        // DownloadUpdateService with it and calling startCommand(0, 1), with flags 0 and start id
        // 1, replays a tap.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildService(DownloadUpdateService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void installDownloadsAFailureIsRetriedAndTheDownloadCancelled() throws Exception {
        // All zeros: here only the length and the progress matter, not the content.
        byte[] apk = new byte[200000];
        CountDownLatch cancelled = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/app.apk", exchange -> {
            // The first request gets status 500 with length -1, meaning no body, and the exchange
            // is closed.
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(500, -1); // the first download fails
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes 100000 of the 200000 bytes and then waits. The second half, written after
                // the latch is released, may fail once the client has hung up; the empty catch
                // swallows that.
                out.write(apk, 0, apk.length / 2);
                out.flush();
                cancelled.await(20, TimeUnit.SECONDS);
                out.write(apk, apk.length / 2, apk.length / 2);
            } catch (Exception ignored) {
            }
        });
        web.start();
        fixture = new MailFixture();
        rpc = RpcServerStandIn.start(8089, null);
        rpc.setUpdate(2, "2.0", "http://127.0.0.1:" + web.getAddress().getPort() + "/app.apk", "Faster sync.");
        // checked waits for the first resume's check; the extra pause and resume show the dialog,
        // as in UpdateDialogTest.
        UpdateDialogTest.checked(fixture).pause().resume();

        UpdateDialogTest.updateDialog().findViewById(R.id.btn2).performClick(); // Install
        Context app = RuntimeEnvironment.getApplication();
        // notification() is called again after the null guard because each call looks the
        // notification up anew.
        Wait.until("the failed download", () -> notification() != null
                && shadowOf(notification()).getContentTitle().toString().equals(app.getString(R.string.update_notification_failed)));

        tap(notification()); // retry
        // 50 means 100000 of the 200000 bytes, where the second response stalls.
        Wait.until("half the file", () -> AppUpdateManager.getInstance().getDownloadProgress() == 50);
        assertEquals(app.getString(R.string.update_notification_downloading, "2.0"),
                shadowOf(notification()).getContentTitle().toString());

        tap(notification()); // cancel
        cancelled.countDown();
        Wait.until("the cancel", () -> !AppUpdateManager.getInstance().hasDownloadTask());
        assertNull(notification());
        // Two requests: the failed one and the retry. The cancel must not have started a third.
        assertEquals(2, requests.get());
    }
}
