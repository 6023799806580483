/*
 * Opens mail images through FileOpener and checks the ViewPagerActivity viewer that it starts. The
 * checks cover paging between pictures, saving one to the save folder, sharing it through a
 * chooser, its details screen, and the redraw of a page scrolled far away. The pictures are real
 * PNG files written to a cache folder on the emulated external storage. The host activity only
 * records the viewer intent, and each test then builds the viewer from that intent itself.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import app.filebrowser.FileOpener;
import app.model.AttachmentInfo;
import app.model.ListInfo;
import im.lightmail.lightmailcommoncomponents.activity.AttachmentDetail;
import im.lightmail.lightmailcommoncomponents.activity.ViewPagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Writes a blank PNG of the given width and a height of 10 into dir and returns the file;
     * distinct widths, such as 20 and 30, let the details screen tell the pictures apart.
     */
    static File png(File dir, String name, int width) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theViewerSwipesSavesSharesAndShowsDetails() throws Exception {
        // External storage must read as mounted before its directories are used for the cache and
        // save folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(Environment.getExternalStorageDirectory(), "cache");
        File saveDir = new File(Environment.getExternalStorageDirectory(), "LightMail");
        cache.mkdirs();
        saveDir.mkdirs();
        ArrayList<AttachmentInfo> items = new ArrayList<>();
        items.add(new AttachmentInfo("first.png", png(cache, "a1.png", 20).getPath(), "image", "png"));
        items.add(new AttachmentInfo("second.png", png(cache, "a2.png", 30).getPath(), "image", "png"));

        // As AttachmentLauncher opens a mail's images.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // FileOpener reports success and, instead of running the viewer, leaves its intent on the
        // host's shadow for the next line.
        assertTrue(FileOpener.open(host, new ListInfo(1, saveDir.getPath(), 0, items, cache.getPath())));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        // Gives the viewer 300 ms of idle time before the pager and its adapter are read.
        Wait.idle(300);
        ViewPager pager = viewer.findViewById(R.id.fo_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the second item, so the buttons below act on second.png, the 30-pixel-wide
        // picture.
        pager.setCurrentItem(1);
        Wait.idle(300);

        viewer.findViewById(R.id.fo_lightmail_btn_save).performClick();
        File saved = new File(saveDir, "second.png");
        Wait.until("the picture saved", saved::exists);
        // Files.mismatch returns -1 only when both files hold the same bytes, so the saved copy in
        // saveDir must equal cache/a2.png byte for byte.
        assertTrue(Files.mismatch(saved.toPath(), new File(cache, "a2.png").toPath()) == -1);

        viewer.findViewById(R.id.fo_lightmail_btn_viewpager_openother).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser; the inner intent is read back from
        // EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        viewer.findViewById(R.id.fo_lightmail_btn_detail).performClick();
        // The details button starts AttachmentDetail, built here from the intent it left; each
        // detail row keeps its value in an fo_setting_content view.
        Activity detail = Robolectric.buildActivity(AttachmentDetail.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.fo_attachment_name).findViewById(R.id.fo_setting_content);
        assertEquals("second.png", name.getText().toString());
        TextView width = detail.findViewById(R.id.fo_attachment_width).findViewById(R.id.fo_setting_content);
        // The width row only has to contain 30, the width that png wrote; the text is passed as
        // the failure message.
        assertTrue(width.getText().toString(), width.getText().toString().contains("30"));
    }

    /** A page left further than the two kept on each side shows its picture again on return. */
    @Test
    public void aPageLeftFarBehindShowsAgain() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "cache");
        cache.mkdirs();
        ArrayList<AttachmentInfo> items = new ArrayList<>();
        // Five pages, p0 to p4, all 20 pixels wide.
        for (int i = 0; i < 5; i++) {
            items.add(new AttachmentInfo("p" + i + ".png", png(cache, "p" + i + ".png", 20).getPath(), "image", "png"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the cache folder doubles as the save folder; nothing is saved in this test.
        assertTrue(FileOpener.open(host, new ListInfo(1, cache.getPath(), 0, items, cache.getPath())));
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.fo_viewPager);
        Wait.idle(300);
        // Jumping from page 0 to page 4 without animation moves page 0 more than two pages away
        // from the current one.
        pager.setCurrentItem(4, false);
        Wait.idle(300);
        pager.setCurrentItem(0, false);
        Wait.idle(300);
        // Back on page 0, the pager holds page 0 and its two right neighbours, so 3 children means
        // page 0 was laid out again.
        assertEquals(3, pager.getChildCount());
    }
}
