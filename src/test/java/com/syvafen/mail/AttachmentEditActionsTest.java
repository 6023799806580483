/*
 * Tests the edit mode of the attachment detail screen for one sender's two files. openDorasFiles()
 * syncs an inbox that holds Dora Lee's mail, shows the attachments tab, taps her row and builds
 * the detail screen from the intent that tap records. One test downloads a file, then saves,
 * shares and deletes it. The other checks that a selection made before a search is cleared by a
 * tap on the narrowed list. The synced field is shared with the @After method, which stops the
 * inbox after each test.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import com.syvafen.mail.util.FileUtil;

import app.attachment2.MailContentCache;
import app.mail.model.MessageInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentEditActionsTest {
    /**
     * Set by openDorasFiles() and read by stop(), so the inbox is stopped even when a test fails
     * midway.
     */
    SyncedInbox synced;

    @After
    public void stop() {
        // Null when a test failed before the inbox was created.
        if (synced != null) synced.stop();
    }

    /** Dora Lee's two files, on the detail screen that her row in the attachments tab opens. */
    AttachmentManagementDetailActivity openDorasFiles() throws Exception {
        synced = AttachmentManagementTest.withTwoAttachments();
        // Bodies are loaded first, because the tab lists only attachments it can find in the
        // synced mail.
        synced.loadBodies();
        Activity host = AttachmentManagementTest.showTab();
        ListView senders = host.findViewById(R.id.list);
        Wait.until("the senders", () -> AttachmentManagementTest.texts(senders).contains("Dora Lee"));
        AttachmentManagementTest.rowOf(senders, "Dora Lee").findViewById(R.id.click_section).performClick();
        // The tap only records the intent; the detail screen is built from it, so it receives the
        // sender chosen in the tab.
        AttachmentManagementDetailActivity detail = Robolectric.buildActivity(AttachmentManagementDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView files = detail.findViewById(R.id.list);
        Wait.until("the files", () -> AttachmentManagementTest.texts(files).containsAll(List.of("plan.txt", "budget.csv")));
        return detail;
    }

    @Test
    public void aDownloadedFileIsSavedSharedAndDeletedLocally() throws Exception {
        // Robolectric reports no external storage unless told; a phone has it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AttachmentManagementDetailActivity detail = openDorasFiles();
        ListView files = detail.findViewById(R.id.list);
        // Both parts are looked up in the "Plans" mail, whose ids key the per-account content
        // cache checked below.
        MessageInfo plan = AttachmentManagementTest.part(synced, "Plans", "plan.txt");
        MessageInfo budget = AttachmentManagementTest.part(synced, "Plans", "budget.csv");
        MailContentCache contents = MailContentCache.getInstance(synced.accountId);
        AttachmentManagementTest.rowOf(files, "plan.txt").findViewById(R.id.click_section).performClick();
        // A tap on a file that is not yet local starts its download; the cache has file info for
        // it once the download is done.
        Wait.until("the download", () -> contents.getFileInfo(plan.getMsgId(), plan.getIdInMail()) != null);
        // fileName holds the local path of the downloaded copy, which the share and delete steps
        // below check.
        File local = new File(contents.getFileInfo(plan.getMsgId(), plan.getIdInMail()).fileName);

        // Edit mode with the downloaded file: save copies it to the public folder.
        AttachmentManagementTest.rowOf(files, "plan.txt").findViewById(R.id.click_section).performLongClick();
        // The copy is expected under the storage folder with the attachment's own name.
        File saved = new File(FileUtil.getStorageDir(), "plan.txt");
        detail.findViewById(R.id.edit_save).performClick();
        Wait.until("the saved copy", saved::exists);
        // "first draft" is the body withTwoAttachments() gives plan.txt, so this proves the saved
        // file is the downloaded one.
        assertEquals("first draft", Files.readString(saved.toPath()));

        // Saving ends edit mode. Share: the system chooser with the local file.
        AttachmentManagementTest.rowOf(files, "plan.txt").findViewById(R.id.click_section).performLongClick();
        // Adds an activity that accepts ACTION_SEND_MULTIPLE for any type, so the package manager
        // can resolve the share.
        ComponentName other = new ComponentName("org.example.share", "org.example.share.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("*/*");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(other, filter);
        detail.findViewById(R.id.edit_share).performClick();
        // The share is wrapped in a chooser, whose EXTRA_INTENT holds the actual send.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only plan.txt was selected, so the stream list holds exactly one URI, the file path of
        // its local copy.
        assertEquals(List.of(Uri.fromFile(local)), streams);

        // Delete with both files selected: the local copy goes, the other file is not fetched.
        detail.findViewById(R.id.titlebar_right_btn).performClick();
        detail.findViewById(R.id.edit_delete).performClick();
        // The delete has no state that can be polled for, so the test gives it a fixed second.
        Wait.idle(1000);
        assertFalse(local.exists());
        assertNull(contents.getFileInfo(plan.getMsgId(), plan.getIdInMail()));
        assertNull(contents.getFileInfo(budget.getMsgId(), budget.getIdInMail()));
        assertEquals(-1, contents.getAttachmentStatus(budget.getMsgId(), budget.getIdInMail()));
        // The public copy made by save survives, so delete touches only the app's own copies.
        assertTrue(saved.exists());
    }

    @Test
    public void aFileSelectedBeforeASearchIsDeselectedAfterIt() throws Exception {
        AttachmentManagementDetailActivity detail = openDorasFiles();
        ListView files = detail.findViewById(R.id.list);
        // A long press enters edit mode with plan.txt selected, which enables the download action.
        AttachmentManagementTest.rowOf(files, "plan.txt").findViewById(R.id.click_section).performLongClick();
        assertTrue(detail.findViewById(R.id.edit_download).isEnabled());

        // The search box stays in edit mode; the narrowed list keeps the file selected until tapped.
        ((EditText) detail.findViewById(R.id.search_input)).setText("plan");
        // The search is done once budget.csv is gone from the drawn rows.
        Wait.until("the search", () -> !AttachmentManagementTest.texts(files).contains("budget.csv"));
        // In edit mode this tap toggles plan.txt off; with nothing selected, download is disabled.
        AttachmentManagementTest.rowOf(files, "plan.txt").findViewById(R.id.click_section).performClick();
        assertFalse(detail.findViewById(R.id.edit_download).isEnabled());
    }
}
