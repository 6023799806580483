/*
 * Checks the attachment screen's all-accounts row and its image filter. The inbox gets a mail from
 * Dora Lee with a .png and a .txt part. The all row must list both and also report.txt, which this
 * test does not deliver. Choosing images from the file-type menu swaps the list to a grid that
 * shows only beach.png.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;

import app.attachment.AttachmentGridAdapter;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AttachmentFilterTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    @Test
    public void theAllAccountsRowListsEveryFileAndTheImageFilterShowsThumbnails() throws Exception {
        synced = new SyncedInbox(1) {
            @Override
            void before(MailFixture fixture) throws Exception {
                // beach.png carries text, not image data, yet the test still expects it among the
                // images.
                fixture.server.deliver(MailFixture.EMAIL, "Dora Lee", "dora@example.com", "Trip", "Photo and notes.",
                        new Date(), new String[]{"beach.png", "not a real picture"}, new String[]{"notes.txt", "sunny"});
            }
        };
        synced.loadBodies();
        Activity tab = AttachmentManagementTest.showTab();
        ListView senders = tab.findViewById(R.id.list);
        // The all row's label comes from resources, so the test matches whatever text the app
        // shows.
        String all = tab.getString(R.string.attachment_management_all_attachments);
        Wait.until("the senders", () -> AttachmentManagementTest.texts(senders).containsAll(List.of(all, "Dora Lee")));
        AttachmentManagementTest.rowOf(senders, all).findViewById(R.id.click_section).performClick();
        AttachmentManagementDetailActivity detail = Robolectric.buildActivity(AttachmentManagementDetailActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        ListView files = detail.findViewById(R.id.list);
        Wait.until("every file", () -> AttachmentManagementTest.texts(files).containsAll(
                List.of("report.txt", "beach.png", "notes.txt")));

        // The right button opens the file-type menu; images alone are shown as thumbnails.
        detail.findViewById(R.id.titlebar_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
        // ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers, so
        // the grid adapter is checked inside that wrapper.
        Wait.until("the images", () -> files.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) files.getAdapter()).getWrappedAdapter() instanceof AttachmentGridAdapter);
        Wait.until("the thumbnails drawn", () -> AttachmentManagementTest.texts(files).contains("beach.png"));
        List<String> shown = AttachmentManagementTest.texts(files);
        // The list of shown texts is the failure message, so a failure shows what was drawn.
        assertTrue(shown.toString(), !shown.contains("notes.txt") && !shown.contains("report.txt"));
    }
}
