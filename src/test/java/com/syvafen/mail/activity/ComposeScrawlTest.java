/*
 * Checks the composer's image-editing path. A picked JPEG gets an edit button, and the button
 * starts the painter with the image's path and name. After a stroke and OK, the painter's result
 * replaces the attachment, which keeps its name but takes the saved path and size. No activity
 * really starts another, so each result is handed back by hand against the intent that asked for
 * it. touch supplies strokes until the painter's OK button is enabled.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.folder.AttachmentItem;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;
import im.lightmail.lightmailcommoncomponents.activity.PainterActivity;
import im.lightmail.simple.ui.view.FilePicker.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeScrawlTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** The edit button of an image opens the painter; what it saves replaces the image and keeps its name. */
    @Test
    public void aScrawlReplacesTheImage() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        MessageComposeActivity compose = ComposeScreen.blank(id);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "view.jpg");
        // A blank 320 by 240 RGB image is enough to give the picker and the painter a real JPEG,
        // and it is written into the app's files directory where the app can read it.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        compose.findViewById(R.id.activity_msg_compose_attachment_btn).performClick();
        Intent files = shadowOf(compose).getNextStartedActivityForResult().intent;
        FileInfo info = new FileInfo();
        info.setPath(photo.getAbsolutePath());
        ArrayList<FileInfo> picked = new ArrayList<>();
        picked.add(info);
        // The result is tied to the intent the composer started, so the composer handles it as the
        // answer to its own attachment request; the picked FileInfo list goes under
        // file_pick_result.
        shadowOf(compose).receiveResult(files, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("file_pick_result", picked));

        // The attachment row is drawn after the result is handled, so the edit button is polled
        // for, and it must be visible, not merely present.
        Wait.until("the edit button", () -> {
            View edit = compose.listView.findViewById(R.id.listitem_msg_compose_attachment_edit_btn);
            return edit != null && edit.getVisibility() == View.VISIBLE;
        });
        compose.listView.findViewById(R.id.listitem_msg_compose_attachment_edit_btn).performClick();
        Intent paint = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(PainterActivity.class.getName(), paint.getComponent().getClassName());
        // IMAP-free check of the request: IMAGE_PATH_KEY must be the picked file, while the save
        // path under IMAGE_PATH_SAVE_KEY is compared with the attachment later.
        assertEquals(photo.getAbsolutePath(), paint.getStringExtra("IMAGE_PATH_KEY"));
        assertEquals("view.jpg", paint.getStringExtra("IMAGE_NAME_KEY"));

        PainterActivity painter = Robolectric.buildActivity(PainterActivity.class, paint).setup().get();
        View canvas = painter.findViewById(R.id.fo_painterView);
        // Each poll either finds OK already enabled or draws another stroke, and because touch
        // returns false the wait only ends once the button is enabled.
        Wait.until("the picture in the painter", () -> painter.findViewById(R.id.fo_okBtn).isEnabled() || touch(canvas));
        painter.findViewById(R.id.fo_okBtn).performClick();
        // Waiting for isFinishing keeps the result code and intent below from being read before
        // the OK click's work is done.
        Wait.until("the painter's result", () -> painter.isFinishing());
        Intent result = shadowOf(painter).getResultIntent();
        // The painter's result goes back with the intent the composer started it with, so the
        // composer can match it to its edit request.
        shadowOf(compose).receiveResult(paint, shadowOf(painter).getResultCode(), result);

        AttachmentItem item = compose.adapter.getAttachments().get(0);
        assertEquals("view.jpg", item.name);
        assertEquals(paint.getStringExtra("IMAGE_PATH_SAVE_KEY"), item.path);
        // The expected size is that of the file named under SCRAWL_PIC_PATH, so the item must be
        // refreshed from the painter's file and not keep the picked one's size.
        assertEquals(new File(result.getStringExtra("SCRAWL_PIC_PATH")).length(), item.size);
    }

    /** Draws one stroke across the canvas; false so that the wait goes on until the painter takes it. */
    static boolean touch(View canvas) {
        // All four events share the down time t, with event times 10 ms apart, so the canvas sees
        // one gesture: down at (10,10), moves to (40,40) and (80,60), up at (80,60).
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 80, 60, 0));
        return false;
    }
}
