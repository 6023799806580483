/*
 * Opens a synced mail the way the message list does and checks the detail screen. The test checks
 * the title, the body HTML loaded into the WebView, the SEEN flag on the server, and an attachment
 * download into MailContentCache. open() captures the intent that MailDetailActivity.launch starts
 * from a throwaway activity and builds the screen from it. openLoaded() then polls until a WebView
 * in the list has received HTML. find() is a depth-first view search that other tests reuse.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.activity.MailDetailActivity;

import app.attachment2.MailContentCache;
import app.mail.model.MessageInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.mail.model.AbstractMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MailDetailTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    /** Opens the mail as the message list does and returns the detail screen. */
    static ActivityController<MailDetailActivity> open(SyncedInbox synced, AbstractMessage mail) {
        // A plain Activity is enough as the opener, because launch only needs something to start
        // the intent from, and the intent is then taken back from its shadow.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        MailDetailActivity.launch(100, opener, synced.accountId, synced.inbox.getRowId(), mail.getTitle(), true);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        return Robolectric.buildActivity(MailDetailActivity.class, intent).setup();
    }

    /** Opens the mail and waits until its body is in the web view. */
    static MailDetailActivity openLoaded(SyncedInbox synced, AbstractMessage mail) throws Exception {
        MailDetailActivity activity = open(synced, mail).get();
        ListView list = activity.findViewById(R.id.mail_list);
        // The WebView is created as a list row, so each poll looks for it again. The body counts
        // as loaded once loadDataWithBaseURL has been called on it.
        Wait.until("the body", () -> {
            WebView web = find(list, WebView.class);
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
        });
        return activity;
    }

    /**
     * Pre-order, depth-first search that returns the root itself if it matches, then the first
     * match among its children in child order, or null if nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openingAMailShowsItsSubjectAndBodyMarksItReadAndDownloadsItsAttachment() throws Exception {
        synced = new SyncedInbox();
        AbstractMessage mail = synced.mail("Quarterly report");
        MailDetailActivity activity = openLoaded(synced, mail);
        String html = shadowOf(find(activity.findViewById(R.id.mail_list), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The report is attached."));
        assertEquals("Quarterly report", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
        // Opening the mail must set the SEEN flag on the server's copy, which happens
        // asynchronously.
        Wait.until("the read flag on the server", () -> synced.serverFlags("INBOX", "Quarterly report")
                .contains(jakarta.mail.Flags.Flag.SEEN));

        // The attachment row: a tap downloads the file, with progress.
        ListView list = activity.findViewById(R.id.mail_list);
        Wait.until("the attachment row", () -> {
            // Each poll moves the selection to the last item, so rows at the bottom of the list
            // get views before texts(list) reads them.
            list.setSelection(list.getAdapter().getCount() - 1);
            return AttachmentManagementTest.texts(list).contains("report.txt");
        });
        View row = AttachmentManagementTest.rowOf(list, "report.txt").findViewById(R.id.normal_attachment_info_container);
        row.performClick();
        MessageInfo part = AttachmentManagementTest.part(synced, "Quarterly report", "report.txt");
        MailContentCache contents = MailContentCache.getInstance(synced.accountId);
        // The download is complete once the cache has file info for the part's message id and
        // index in the mail.
        Wait.until("the download", () -> contents.getFileInfo(part.getMsgId(), part.getIdInMail()) != null);
        File file = new File(contents.getFileInfo(part.getMsgId(), part.getIdInMail()).fileName);
        // The saved file must hold exactly the attachment text the fixture delivered, read as
        // UTF-8.
        assertEquals("numbers for the quarter", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

}
