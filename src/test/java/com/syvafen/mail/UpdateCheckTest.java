/*
 * Drives the version screen against a local HttpServer that serves a 200000-byte file and an
 * RpcServerStandIn that announces an update. With an update numbered 1 the screen reports the
 * newest version; numbered 2, it shows VersionUpdateFragment with the feature text. The download
 * is clicked, held at half, cancelled by a second click, then clicked again to completion, and the
 * install intent must name a file equal to the served bytes. The handler thread and the test
 * thread share the requests counter and the cancelled latch, which make only the first download
 * stall.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvafen.mail.activity.settings.VersionUpdateActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.syvafen.mail.helper.AppUpdateManager;

import app.ui.VersionUpdateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rpcserver.RpcServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    RpcServerStandIn rpc;
    HttpServer web;

    @After
    public void stop() {
        // Each server is null if the test failed before creating it. stop(0) does not wait for
        // open exchanges to finish.
        if (rpc != null) rpc.stop();
        if (web != null) web.stop(0);
    }

    /** Robolectric draws no frames, and the check animation moves on only when it is drawn. */
    static void drawFrame(Activity activity) {
        // Draws the decor view into a canvas backed by a throwaway bitmap that is never read. The
        // drawing is what lets the animation advance.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theVersionScreenOffersOnlyANewerVersionWhoseDownloadCanBeCancelledAndInstalled() throws Exception {
        byte[] apk = new byte[200000];
        // (byte) i wraps, so the bytes cycle through 0..127 and then -128..-1; for example i = 200
        // gives -56. A varying pattern lets the final comparison catch a missing or misplaced
        // half.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        CountDownLatch cancelled = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 asks the system for a free port, read back later with getAddress().getPort().
        // Backlog 0 means the system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/app.apk", exchange -> {
            // The full 200000-byte length is declared even though the first response stalls after
            // 100000 bytes, so the client sees a half-finished download.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                int half = apk.length / 2;
                out.write(apk, 0, half);
                out.flush();
                // incrementAndGet is atomic across handler threads. Only the request that brings
                // it to 1 waits; any later request is written straight through.
                if (requests.incrementAndGet() == 1) {
                    // The first download stops half way until the test has cancelled it.
                    cancelled.await(20, TimeUnit.SECONDS);
                }
                out.write(apk, half, apk.length - half);
            } catch (Exception ignored) {
            }
        });
        web.start();
        rpc = RpcServerStandIn.start(8089, null);
        // Both updates point at the same local URL, built from the port the server actually bound.
        rpc.setUpdate(1, "1.0", "http://127.0.0.1:" + web.getAddress().getPort() + "/app.apk", "Faster sync.");

        VersionUpdateActivity same = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        TextView checkText = same.findViewById(R.id.check_text);
        // Each poll draws a frame before reading the text, so the check animation can move on
        // between polls.
        Wait.until("the check", () -> {
            drawFrame(same);
            return checkText.getText().toString().equals(same.getString(R.string.version_is_newest));
        });

        // A new activity is built after the number changes to 2, so the check runs again and sees
        // the newer version.
        rpc.setUpdate(2, "2.0", "http://127.0.0.1:" + web.getAddress().getPort() + "/app.apk", "Faster sync.");
        VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        Wait.until("the download page", () -> {
            drawFrame(activity);
            return activity.getFragmentManager().findFragmentById(R.id.container) instanceof VersionUpdateFragment;
        });
        TextView feature = activity.findViewById(R.id.new_feature);
        assertEquals("Faster sync.", feature.getText().toString());
        Button button = activity.findViewById(R.id.download_btn);
        button.performClick();
        TextView progress = activity.findViewById(R.id.progress_text);
        // 50% is the 100000 of 200000 bytes that the stalled first response delivers.
        Wait.until("half the file", () -> progress.getText().toString().equals("50%"));
        // The second click, made during the download, cancels it. The latch is released only
        // afterwards, so the stalled handler resumes only after the client has cancelled.
        button.performClick();
        cancelled.countDown();
        // Once no download task remains, the button is expected to show the download label again.
        Wait.until("the cancel", () -> !AppUpdateManager.getInstance().hasDownloadTask());
        assertEquals(activity.getString(R.string.download_newest_version), button.getText().toString());

        // This click starts a new request. requests is now 2, so the handler serves it in full.
        button.performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes
        // it.
        Wait.until("the install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path names the downloaded file, which must match all 200000 served
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
