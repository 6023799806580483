/*
 * Taps the attachment rows of an open message in MailDetailActivity and checks what
 * MailContentCache records. The first test covers a queued download cancelled by a second tap,
 * then a finished download handed to a viewer on the next tap. The second test covers a file name
 * with a slash, saved under a changed name. Downloads run on the account's keyed thread pool,
 * which the first test fills so that its download stays queued.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.util.ThreadPools;

import app.attachment2.MailContentCache;
import app.mail.model.MessageInfo;

import java.io.File;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics: the legacy bitmap shadow reads any file as a 100x100 image, so a text file
 * would be drawn as a picture preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailDetailAttachmentTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    /**
     * Each poll selects the last position so the list scrolls to the attachment rows below the
     * message before their texts are read; the returned container is the part of the row that
     * takes the tap.
     */
    static View attachmentRow(ListView list, String name) throws Exception {
        Wait.until("the attachment row", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            return AttachmentManagementTest.texts(list).contains(name);
        });
        return AttachmentManagementTest.rowOf(list, name).findViewById(R.id.normal_attachment_info_container);
    }

    @Test
    public void aRunningDownloadCancelsAndADownloadedFileOpensOnTheNextTap() throws Exception {
        synced = new SyncedInbox();
        MailDetailActivity activity = MailDetailTest.openLoaded(synced, synced.mail("Quarterly report"));
        ListView list = activity.findViewById(R.id.mail_list);
        MessageInfo part = AttachmentManagementTest.part(synced, "Quarterly report", "report.txt");
        MailContentCache contents = MailContentCache.getInstance(synced.accountId);

        // The account's three download threads are held, so the download waits; a tap stops it.
        CountDownLatch hold = new CountDownLatch(1);
        // Three blocking tasks fill the account's keyed pool, so the download queued by the next
        // tap cannot start until hold is released.
        for (int i = 0; i < 3; i++) {
            ThreadPools.submitKeyed(synced.accountId, () -> {
                try { hold.await(); } catch (InterruptedException e) { }
            });
        }
        attachmentRow(list, "report.txt").performClick();
        Wait.idle(200);
        // While the download waits in the queue, its status reads 0.
        assertEquals(0, contents.getAttachmentStatus(part.getMsgId(), part.getIdInMail()));
        // The second tap cancels the download, and the threads are freed only afterwards, so the
        // cancelled download has no chance to start first.
        attachmentRow(list, "report.txt").performClick();
        hold.countDown();
        Wait.idle(500);
        // After cancelling, the status reads -1 and no file is recorded.
        assertEquals(-1, contents.getAttachmentStatus(part.getMsgId(), part.getIdInMail()));
        assertNull(contents.getFileInfo(part.getMsgId(), part.getIdInMail()));

        // Downloaded, the next tap hands the file to a viewer.
        attachmentRow(list, "report.txt").performClick();
        Wait.until("the download", () -> contents.getFileInfo(part.getMsgId(), part.getIdInMail()) != null);
        Wait.idle(200);
        // A viewer activity registered for ACTION_VIEW on any data type, so the view intent has an
        // activity to resolve to.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        attachmentRow(list, "report.txt").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the stored file, whose fileName holds its full path.
        assertEquals(contents.getFileInfo(part.getMsgId(), part.getIdInMail()).fileName, view.getData().getPath());
    }

    @Test
    public void anAttachmentWithASlashInItsNameDownloads() throws Exception {
        synced = new SyncedInbox(1) {
            @Override
            void before(MailFixture fixture) throws Exception {
                // One extra mail whose attachment name contains a slash, delivered before the
                // account syncs.
                fixture.server.deliver(MailFixture.EMAIL, "Dora Lee", "dora@example.com", "Invoice", "Attached.",
                        new Date(), new String[]{"invoice 03/2024.txt", "total 12"});
            }
        };
        MailDetailActivity activity = MailDetailTest.openLoaded(synced, synced.mail("Invoice"));
        MessageInfo part = AttachmentManagementTest.part(synced, "Invoice", "invoice 03/2024.txt");
        MailContentCache contents = MailContentCache.getInstance(synced.accountId);
        attachmentRow(activity.findViewById(R.id.mail_list), "invoice 03/2024.txt").performClick();
        Wait.until("the download", () -> contents.getFileInfo(part.getMsgId(), part.getIdInMail()) != null);
        File file = new File(contents.getFileInfo(part.getMsgId(), part.getIdInMail()).fileName);
        // The slash in the name becomes an underscore in the saved file's name, and the file
        // exists under that name.
        assertEquals("invoice 03_2024.txt", file.getName());
        assertTrue(file.isFile());
    }
}
