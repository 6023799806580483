/*
 * Sends a new mail through the composer the way a user does and checks what the server receives.
 * The recipient comes from the contact picker's result and the attachment from the file picker's.
 * Each result is handed back by hand against the intent the composer started. Then the subject and
 * body are typed and the send button is pressed. textOf flattens a message's content into one
 * string and is shared with the reply and forward tests.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.syvafen.mail.R;

import app.mail.model.MailAddress;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.Wait;
import com.syvafen.mail.widget.AddressContainerWithBlockClick;
import im.lightmail.simple.ui.view.FilePicker.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeSendTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void newMailWithAnAttachmentIsDelivered() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        Application app = RuntimeEnvironment.getApplication();
        MessageComposeActivity compose = ComposeScreen.blank(id);

        // The address container is found by type anywhere in the composer's list, and its first
        // child is the tap target that starts the contact picker.
        AddressContainerWithBlockClick addresses = (AddressContainerWithBlockClick) ComposeScreen.find(compose.listView, AddressContainerWithBlockClick.class);
        addresses.getChildAt(0).performClick();
        Intent picker = shadowOf(compose).getNextStartedActivityForResult().intent;
        // The picker itself is never built: only its class is checked, and its answer is made up
        // as a list holding Bob under RESULT_BUNDLE_KEY_TO_ADDRESSES.
        assertEquals(ContactActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<MailAddress> to = new ArrayList<>();
        to.add(new MailAddress("Bob", "bob", "example.com"));
        Intent result = new Intent();
        result.putParcelableArrayListExtra(ContactActivity.RESULT_BUNDLE_KEY_TO_ADDRESSES, to);
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, result);

        compose.findViewById(R.id.activity_msg_compose_attachment_btn).performClick();
        Intent files = shadowOf(compose).getNextStartedActivityForResult().intent;
        File file = new File(app.getFilesDir(), "notes.txt");
        // The file is written before the result names it, so the composer finds real content at
        // the picked path.
        try (FileWriter w = new FileWriter(file)) { w.write("the notes"); }
        FileInfo info = new FileInfo();
        info.setPath(file.getAbsolutePath());
        ArrayList<FileInfo> picked = new ArrayList<>();
        picked.add(info);
        Intent filesResult = new Intent();
        filesResult.putParcelableArrayListExtra("file_pick_result", picked);
        shadowOf(compose).receiveResult(files, Activity.RESULT_OK, filesResult);
        // Lets the composer's work on the picked file run before the editor is opened and filled.
        Wait.idle(300);

        // The delegator is clicked before the subject and body are set, as a user taps into the
        // editor first.
        compose.findViewById(R.id.msg_content_editor_content_btn_click_delegator).performClick();
        ((EditText) compose.findViewById(R.id.msg_content_editor_subject_editor)).setText("Plans");
        ((EditText) compose.findViewById(R.id.msg_content_editor_content_editor)).setText("See the notes.");
        ComposeScreen.send(compose);


        MimeMessage sent = ComposeScreen.sent(fixture);
        assertEquals("Plans", sent.getSubject());
        assertEquals("bob@example.com", ((InternetAddress) sent.getAllRecipients()[0]).getAddress());
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        // The whole raw message is searched for the filename parameter, because the attachment's
        // name sits in its headers, which textOf does not return.
        String all = GreenMailUtil.getWholeMessage(sent);
        assertTrue(all, all.contains("filename=\"notes.txt\""));
        assertTrue(all, textOf(parts).contains("See the notes."));
    }

    /**
     * Walks a multipart depth first and appends each part's result in order; any other content
     * goes through String.valueOf, so a non-text part adds its toString and not its bytes. For
     * example, a text part "a" followed by a nested multipart holding "b" gives "ab".
     */
    public static String textOf(Object content) throws Exception {
        if (content instanceof MimeMultipart) {
            MimeMultipart m = (MimeMultipart) content;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < m.getCount(); i++) b.append(textOf(m.getBodyPart(i).getContent()));
            return b.toString();
        }
        return String.valueOf(content);
    }
}
