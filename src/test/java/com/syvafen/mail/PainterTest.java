/*
 * Robolectric test of PainterActivity as a compose screen opens it through FileOpener.openPainter.
 * It writes a 200x100 white PNG to external storage and starts the painter with an ItemInfo that
 * names that PNG and a save path. It then draws a blue stroke across the canvas with touch events
 * and presses OK. Native graphics mode makes the stroke land in real pixels, so the saved PNG can
 * be checked pixel by pixel.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.filebrowser.FileOpener;
import app.model.AttachmentInfo;
import app.model.ItemInfo;
import im.lightmail.lightmailcommoncomponents.activity.PainterActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Native graphics, so that strokes are really drawn into the bitmap. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PainterTest {

    /**
     * Sends one single-pointer event with the same down and event time; recycle returns the event
     * to the pool once it has been dispatched.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aScrawlInBlueIsSavedAsAPngAndReturned() throws Exception {
        // External storage must show as mounted for the files below to be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "LightMail");
        dir.mkdirs();
        File photo = new File(dir, "photo.png");
        // 200x100 ARGB white, so blue pixels can only come from the stroke.
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File target = new File(dir, "scrawl.png");

        // As the compose screen starts it.
        Activity compose = Robolectric.buildActivity(Activity.class).setup().get();
        // The save path is where the result goes; the item is the photo to paint on.
        ItemInfo info = new ItemInfo();
        info.setSavePath(target.getPath());
        info.setItem(new AttachmentInfo("photo.png", photo.getPath()));
        info.setThemeId(1);
        FileOpener.openPainter(compose, info, 4);
        // The painter is built from the intent openPainter started, so it gets the ItemInfo as the
        // compose screen would send it.
        Intent intent = shadowOf(compose).getNextStartedActivity();
        PainterActivity painter = Robolectric.buildActivity(PainterActivity.class, intent).setup().get();
        View canvas = painter.findViewById(R.id.fo_painterView);
        View ok = painter.findViewById(R.id.fo_okBtn);
        ImageView image = painter.findViewById(R.id.fo_imageView);
        // The image loads after setup returns, so the stroke waits for it.
        Wait.until("the image loaded", () -> image.getDrawable() != null);

        painter.findViewById(R.id.fo_bluePen).performClick();
        float w = canvas.getWidth(), h = canvas.getHeight();
        // One stroke along the middle row: down at the left edge, 20 moves of w/20 each, up at the
        // right edge.
        touch(canvas, MotionEvent.ACTION_DOWN, 0, h / 2);
        for (int i = 1; i <= 20; i++) touch(canvas, MotionEvent.ACTION_MOVE, w * i / 20, h / 2);
        touch(canvas, MotionEvent.ACTION_UP, w, h / 2);
        // OK stays disabled until something has been drawn.
        assertTrue("a stroke unlocks OK", ok.isEnabled());
        ok.performClick();
        // Saving ends with the painter finishing.
        Wait.until("the scrawl saved", painter::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(painter).getResultCode());
        Intent result = shadowOf(painter).getResultIntent();
        // The result returns both the saved file and the photo it was drawn on.
        assertEquals(target.getPath(), result.getStringExtra("SCRAWL_PIC_PATH"));
        assertEquals(photo.getPath(), result.getStringExtra("SCRAWL_PIC_ORIGIN_PATH"));
        Bitmap saved = BitmapFactory.decodeFile(target.getPath());
        // The saved PNG keeps the photo's 200-pixel width, not the canvas width.
        assertEquals(200, saved.getWidth());
        int blue = 0;
        // Row 50 is the middle of the 100-pixel height, where the stroke runs.
        for (int x = 0; x < 200; x++) if (saved.getPixel(x, 50) == Color.BLUE) blue++;
        // More than 150 of the 200 pixels in that row must be exactly blue.
        assertTrue("blue across the image: " + blue, blue > 150);
    }
}
