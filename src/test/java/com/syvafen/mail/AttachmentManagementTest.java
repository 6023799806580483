/*
 * Holds helpers the attachment tests share and one test that walks through the tab and the detail
 * screen. withTwoAttachments() builds the inbox, showTab() hosts the tab fragment in a bare
 * activity, and texts(), rowOf() and part() find drawn rows and cached parts by their text. The
 * test follows a sender to its files, downloads one, switches the downloaded/all filter and checks
 * the edit-mode count in the title.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;

import app.attachment2.MailContentCache;
import app.mail.model.AbstractMessage;
import app.mail.model.MessageInfo;
import app.ui.AttachmentManagementFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AttachmentManagementTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    /** The fixture's mails and one from Dora Lee with two attachments. */
    static SyncedInbox withTwoAttachments() throws Exception {
        // The 1 passed to SyncedInbox is kept as it stands; before() adds Dora Lee's mail with
        // plan.txt and budget.csv.
        return new SyncedInbox(1) {
            @Override
            void before(MailFixture fixture) throws Exception {
                fixture.server.deliver(MailFixture.EMAIL, "Dora Lee", "dora@example.com", "Plans", "Both files.",
                        new Date(), new String[]{"plan.txt", "first draft"}, new String[]{"budget.csv", "a,b\n1,2\n"});
            }
        };
    }

    /** The texts of the list's rows as they are drawn. */
    static List<String> texts(View view) {
        // Walks the views depth first, so each view's own text comes before its children's; a view
        // with no TextView inside gives an empty list.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** The part of a synced mail with that file name. */
    static MessageInfo part(SyncedInbox synced, String subject, String name) {
        // The mail is found by subject, and its content is fetched from the account's cache by its
        // title.
        AbstractMessage mail = synced.mail(subject);
        for (MessageInfo info : MailContentCache.getInstance(synced.accountId).getContent(mail.getTitle()).getAttachments()) {
            if (name.equals(info.getFileName())) return info;
        }
        // A missing part fails with the name asked for instead of a later null pointer.
        throw new AssertionError("no part " + name);
    }

    /** The row of the list that draws text. */
    static View rowOf(ListView list, String text) {
        // A ListView's children are only the rows it has drawn, so a row scrolled out of view is
        // not found; the first row whose texts contain the text is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure message lists every drawn text, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The attachments tab as MainActivity's tab holder adds it, and the sender rows it draws. */
    static Activity showTab() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fragment goes into the content area of a plain Activity under the tag "attachment".
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new AttachmentManagementFragment(), "attachment").commit();
        // commit() is asynchronous, so the pending add is run now, and the tab's views exist when
        // the caller looks up R.id.list.
        host.getFragmentManager().executePendingTransactions();
        return host;
    }

    @Test
    public void theTabListsTheSenderAndTheDetailScreenItsFiles() throws Exception {
        synced = withTwoAttachments();
        synced.loadBodies();
        Activity host = showTab();
        ListView list = host.findViewById(R.id.list);
        Wait.until("the senders", () -> texts(list).contains("Dora Lee"));
        rowOf(list, "Dora Lee").findViewById(R.id.click_section).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The tap must target the detail screen before that screen is built from the intent.
        assertEquals(AttachmentManagementDetailActivity.class.getName(), intent.getComponent().getClassName());
        AttachmentManagementDetailActivity detail =
                Robolectric.buildActivity(AttachmentManagementDetailActivity.class, intent).setup().get();
        ListView files = detail.findViewById(R.id.list);
        Wait.until("the files", () -> texts(files).containsAll(List.of("plan.txt", "budget.csv")));

        // A tap on a file not yet here downloads it.
        rowOf(files, "plan.txt").findViewById(R.id.click_section).performClick();
        MessageInfo plan = part(synced, "Plans", "plan.txt");
        MailContentCache contents = MailContentCache.getInstance(synced.accountId);
        Wait.until("the download", () -> contents.getFileInfo(plan.getMsgId(), plan.getIdInMail()) != null);
        File file = new File(contents.getFileInfo(plan.getMsgId(), plan.getIdInMail()).fileName);
        // The downloaded bytes are decoded as UTF-8 and must equal the body that
        // withTwoAttachments() delivered.
        assertEquals("first draft", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The title opens the downloaded/all filter.
        detail.findViewById(R.id.titlebar_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_section).performClick();
        // With the downloaded filter, only plan.txt, the one fetched above, stays in the list.
        Wait.until("the downloaded files", () -> texts(files).contains("plan.txt") && !texts(files).contains("budget.csv"));
        detail.findViewById(R.id.titlebar_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.all_section).performClick();
        Wait.until("all files", () -> texts(files).containsAll(List.of("plan.txt", "budget.csv")));

        // A long press starts edit mode with that file selected; the right button selects all.
        rowOf(files, "budget.csv").findViewById(R.id.click_section).performLongClick();
        TextView title = detail.findViewById(R.id.titlebar_title);
        // After the long press one file is selected, and the title shows that count; the check
        // only looks for the digit.
        assertTrue(title.getText().toString(), title.getText().toString().contains("1"));
        detail.findViewById(R.id.titlebar_right_btn).performClick();
        // Select-all raises the count to the two files on the screen.
        assertTrue(title.getText().toString(), title.getText().toString().contains("2"));
    }
}
