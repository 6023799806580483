/*
 * Makes a send fail by changing the user's password, with MailConfig.retryDelays shortened so the
 * retries end quickly. It then opens MainActivity, picks Drafts in the folder list, and expects
 * the failed mail as the only row. Tapping that row opens a dialog whose re-edit button must start
 * MessageComposeActivity with the mail's text. After the password is restored, its resend button
 * must get the mail delivered. open and tap act like a user on the two lists.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.activity.MessageComposeActivity;

import app.config.MailConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A mail whose send failed waits in Drafts; its dialog in the list re-edits it or sends it again. */
@RunWith(RobolectricTestRunner.class)
public class ResendFailedMailTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** Taps the folder's row in the folder list, as the user picks a folder. */
    static void open(ListView folders, String name) {
        // Positions with a null item are skipped without inflating a view. Each other row's texts
        // are gathered, and the first row with an exact match is clicked through its
        // click_wrapper, so a name inside a longer text does not match.
        ListAdapter adapter = folders.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == null) continue;
            View row = adapter.getView(i, null, folders);
            List<String> texts = new ArrayList<>();
            MainScreenTest.texts(row, texts);
            if (texts.contains(name)) {
                row.findViewById(R.id.click_wrapper).performClick();
                return;
            }
        }
        // Reached only when no row shows the name.
        throw new AssertionError("no folder " + name);
    }

    /** Taps the first mail in the list and returns the dialog it opens. */
    static Dialog tap(ListView messages) {
        // The caller has already waited for a mail row, so the scan reaches a non-null item.
        int row = 0;
        while (messages.getItemAtPosition(row) == null) row++;
        // With a null view the list still calls its item click listener, passing the position as
        // both position and id.
        messages.performItemClick(null, row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the row's dialog", dialog.isShowing());
        return dialog;
    }

    @Test
    public void aFailedMailIsReeditedOrResentFromTheList() throws Exception {
        // Every retry delay becomes 10, so the failing send exhausts its retries quickly.
        Arrays.fill(MailConfig.retryDelays, 10L);
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        GreenMailUser alice = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        alice.setPassword("changed");
        String key = inbox.sendToBob("Second try", "Hello again.").second;
        // Both conditions must hold: the send progress has dropped below zero and the cache marks
        // the key as failed.
        Wait.until("the send failed", () -> inbox.cache.getSendProgress(key) < 0 && inbox.cache.isSendFailed(key));

        MainActivity main = MainScreenTest.start();
        ListView folders = main.findViewById(R.id.folder_list);
        ListView messages = main.findViewById(R.id.message_list);
        Wait.until("the folders", () -> MainScreenTest.subjects(folders).toString().contains("Drafts"));
        open(folders, "Drafts");
        Wait.until("the failed mail listed", () -> MainScreenTest.subjects(messages).size() == 1
                && MainScreenTest.subjects(messages).get(0).contains("Second try"));

        tap(messages).findViewById(R.id.reedit_btn).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageComposeActivity.class.getName(), edit.getComponent().getClassName());
        MessageComposeActivity compose = Robolectric.buildActivity(MessageComposeActivity.class, edit).setup().get();
        EditText body = compose.findViewById(R.id.msg_content_editor_content_editor);
        Wait.until("the mail's text in the composer", () -> body.getText().toString().contains("Hello again."));

        // Restoring the password lets the server accept the account, so the resend can get
        // through.
        alice.setPassword(MailFixture.PASSWORD);
        tap(messages).findViewById(R.id.resend_btn).performClick();
        // Once one mail has arrived at the recipient, the newest mail the server received must
        // carry this subject.
        Wait.until("the resent mail at bob's", () -> ServerMail.atBobs(fixture) == 1);
        assertEquals("Second try", fixture.server.received()[fixture.server.received().length - 1].getSubject());
    }
}
