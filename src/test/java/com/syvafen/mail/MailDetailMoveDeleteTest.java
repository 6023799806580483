/*
 * Drives a received mail from the attachments tab into the mail screen, then moves it to another
 * folder through the folder picker and deletes another one. The test checks each step against the
 * server. Result intents are passed back by hand with deliver(), in system order: picker to mail
 * screen, then mail screen to attachment screen. The server change happens only after that second
 * hand-off. The attachmentScreen(), started() and menuItem() helpers are static so that other
 * tests can reuse them.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.activity.MoveMailDestActivity;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MailDetailMoveDeleteTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    /**
     * From the attachments tab: the sender's attachment screen, a long press on the file, then
     * "open the mail". Returns the attachment screen; the mail screen is the next one it started.
     */
    static AttachmentManagementDetailActivity attachmentScreen(Activity tab, String sender, String file) throws Exception {
        // The senders list fills in asynchronously, so the code waits for the sender's row before
        // clicking it.
        ListView senders = tab.findViewById(R.id.list);
        Wait.until("the senders", () -> AttachmentManagementTest.texts(senders).contains(sender));
        AttachmentManagementTest.rowOf(senders, sender).findViewById(R.id.click_section).performClick();
        // The attachment screen is built from the intent the tab started, as the system would
        // build it.
        AttachmentManagementDetailActivity detail = Robolectric.buildActivity(AttachmentManagementDetailActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        ListView files = detail.findViewById(R.id.list);
        Wait.until("the files", () -> AttachmentManagementTest.texts(files).contains(file));
        // A long press on the file row makes the "open the mail" action available, and clicking it
        // starts the mail screen for a result.
        AttachmentManagementTest.rowOf(files, file).findViewById(R.id.click_section).performLongClick();
        detail.findViewById(R.id.edit_mail_detail).performClick();
        return detail;
    }

    /** Builds the activity the opener started for a result. */
    static <T extends Activity> T started(Activity opener, Class<T> type, ShadowActivity.IntentForResult[] holder) {
        // This consumes the oldest pending start-for-result from the opener and fails at once if
        // it targets another activity class.
        ShadowActivity.IntentForResult next = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // The request is handed back through the one-element array so that deliver() can later
        // match the result to it.
        holder[0] = next;
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands a finished screen's result to its opener, as the system does. */
    static void deliver(Activity opener, ShadowActivity.IntentForResult request, Activity finished) {
        // The result is keyed by the original request intent, so it reaches the opener the same
        // way a result from onActivityResult would.
        shadowOf(opener).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Searches every dialog shown so far rather than only the latest one, because another dialog
     * may sit over the menu. It returns the view from the first dialog that is still showing and
     * contains the id.
     */
    static android.view.View menuItem(int id) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        }
        throw new AssertionError("no menu item");
    }

    @Test
    public void aMailMovedThroughThePickerOrDeletedLeavesTheServerInbox() throws Exception {
        // The before hook runs against the fixture's server. It creates a "Projects" folder for
        // alice and adds a second mail, "Plans", from Dora Lee with a plan.txt attachment.
        synced = new SyncedInbox(1) {
            @Override
            void before(MailFixture fixture) throws Exception {
                com.icegreen.greenmail.util.GreenMail mail = fixture.server.greenMail();
                mail.getManagers().getImapHostManager().createMailbox(
                        mail.getUserManager().getUser(MailFixture.EMAIL), "Projects");
                fixture.server.deliver(MailFixture.EMAIL, "Dora Lee", "dora@example.com", "Plans", "Both files.",
                        new Date(), new String[]{"plan.txt", "first draft"});
            }
        };
        synced.loadBodies();
        Activity tab = AttachmentManagementTest.showTab();
        // There are two holders: request tracks the attachment screen to mail screen hand-off, and
        // pick tracks the mail screen to folder picker hand-off.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];

        // Move: the "more" menu, the picker, the folder.
        AttachmentManagementDetailActivity files = attachmentScreen(tab, "王小明", "report.txt");
        MailDetailActivity mail = started(files, MailDetailActivity.class, request);
        mail.findViewById(R.id.more_btn).performClick();
        // The menu opens with the guide of the "more" button over it.
        menuItem(R.id.move_btn).performClick();
        MoveMailDestActivity picker = started(mail, MoveMailDestActivity.class, pick);
        ListView folders = picker.findViewById(R.id.folder_list_view);
        AttachmentManagementTest.rowOf(folders, "Projects").findViewById(R.id.content_container).performClick();
        // Once the picker's choice is delivered, the mail screen sets its own result, and action 1
        // is what a move reports.
        deliver(mail, pick[0], picker);
        assertEquals(1, shadowOf(mail).getResultIntent().getIntExtra("extra_key_result_action", -1));
        // The move reaches the server only after the attachment screen receives the mail screen's
        // result.
        deliver(files, request[0], mail);
        // The undo popup times out, then the move runs.
        Wait.until("the move on the server", () -> synced.serverFlags("Projects", "Quarterly report") != null
                && synced.serverFlags("INBOX", "Quarterly report") == null);

        // Delete.
        files = attachmentScreen(tab, "Dora Lee", "plan.txt");
        mail = started(files, MailDetailActivity.class, request);
        mail.findViewById(R.id.delete_btn).performClick();
        // A delete needs no picker, so the mail screen sets result action 2 right after the click.
        assertEquals(2, shadowOf(mail).getResultIntent().getIntExtra("extra_key_result_action", -1));
        deliver(files, request[0], mail);
        Wait.until("the delete on the server", () -> synced.serverFlags("INBOX", "Plans") == null);
    }
}
