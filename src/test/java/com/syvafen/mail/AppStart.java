/*
 * Boots the app from its splash screen against a local mail server and an RpcServerStandIn, then
 * walks through setup, the message list, one message, search, attachments and compose, saving a
 * PNG of each screen it reaches. next() waits for the screen a given activity starts, builds it
 * from that intent and snaps it, so each screen comes from the one before it. snap() lays the
 * window out at a fixed 480 by 800 size, draws it into a bitmap and numbers the file from the
 * shared shot counter. The servers are stopped in a finally block, so their ports are freed even
 * when a step fails.
 */
package com.syvafen.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvafen.mail.guide.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import rpcserver.RpcServerStandIn;
import stubs.LocalMailServer;

/**
 * Starts the app as a person would, with the stand-ins running, and writes what each screen draws
 * to target/screens/NN-name.png. Run with: mvn -q test -Dtest=AppStart
 * (it is not part of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w480dp-h800dp")
public class AppStart {
    /**
     * Pre-incremented by snap(), so files are numbered from 01 in the order they are taken; the
     * fifth picture, taken after login and a wait, is 05-main.png.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        LocalMailServer mail = new LocalMailServer(3143, 3025).start();
        RpcServerStandIn rpc = RpcServerStandIn.start(8089);
        try {
            mail.addUser("alice@example.com", "secret");
            // One timestamp backs both deliveries, so Bob's mail is an hour older than the run
            // (3600000 ms) and Carol's ten minutes older (600000 ms), which fixes their order.
            long now = System.currentTimeMillis();
            mail.deliver("alice@example.com", "Bob Stone", "bob@example.com", "Lunch on Friday",
                    "Shall we meet at noon?", new Date(now - 3600000L));
            mail.deliver("alice@example.com", "Carol Diaz", "carol@example.com", "Holiday photos",
                    "Some pictures from the trip.", new Date(now - 600000L),
                    new String[]{"notes.txt", "The trip notes."});

            // The first start from the splash screen is snapped and kept only as a picture.
            Activity guide = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
            // A second start from the splash screen; whatever it opens is used as the setup
            // screen, so the fields below must exist on it.
            Activity setup = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
            ((EditText) setup.findViewById(R.id.email_addr_input)).setText("alice@example.com");
            ((EditText) setup.findViewById(R.id.password_input)).setText("secret");
            ((CheckBox) setup.findViewById(R.id.agree_privacy_policy_checkbox)).setChecked(true);
            snap(setup, "setup");
            ((Button) setup.findViewById(R.id.login_btn)).performClick();
            // Logging in must start another screen within next()'s wait, or the test fails there.
            Activity main = next(setup);
            Wait.idle(3000);
            snap(main, "main");
            ((android.widget.ListView) main.findViewById(R.id.message_list)).performItemClick(null, 1, 1);
            Activity detail = next(main);
            Wait.idle(2000);
            snap(detail, "message");
            // Search, attachments and compose are all started from the main screen, whose picture
            // is taken after each press.
            main.findViewById(R.id.search_btn).performClick();
            Wait.idle(500);
            snap(main, "search");
            main.findViewById(R.id.attachment_btn).performClick();
            Wait.idle(2000);
            snap(main, "attachments");
            main.findViewById(R.id.compose_btn).performClick();
            next(main);
        } finally {
            rpc.stop();
            mail.stop();
        }
    }

    /** Waits for the activity to start the next screen, starts it and writes its picture. */
    private Activity next(Activity from) throws Exception {
        // peekNextStartedActivity only looks and does not consume the intent, so the wait can poll
        // it repeatedly; 30000 is the limit given to the wait.
        Wait.until(from.getClass().getSimpleName() + " to open the next screen", 30000,
                () -> shadowOf(from).peekNextStartedActivity() != null);
        // Robolectric records started intents without starting them, so the intent is taken here
        // and its activity is built by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building from the same intent passes the extras the screen was started with.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Wait.idle(500);
        snap(activity, type.getSimpleName());
        return activity;
    }

    private void snap(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out explicitly at exactly 480 by 800, so it has a
        // size to draw at that matches the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs() returns false when the folder already exists; the result is not needed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
