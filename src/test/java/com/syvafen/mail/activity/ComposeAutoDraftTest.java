/*
 * Checks that a composer torn down by its lifecycle saves its text to the server's Drafts. The
 * ComposeScreen helpers give the server Drafts folder, the account id and a host activity.
 * startBlank starts the composer from the host, and the recorded intent builds the real
 * MessageComposeActivity. After text is typed, the controller pauses, stops and destroys the
 * activity, and the test waits for a draft whose subject is that text.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.icegreen.greenmail.store.MailFolder;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComposeAutoDraftTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** A composer torn down under the user (not closed by them) keeps the work as a draft. */
    @Test
    public void aDestroyedComposerSavesADraft() throws Exception {
        fixture = new MailFixture();
        MailFolder drafts = ComposeScreen.serverDrafts(fixture);
        long id = ComposeScreen.account(fixture);
        Activity host = ComposeScreen.host();
        MessageComposeActivity.startBlank(host, id);
        ActivityController<MessageComposeActivity> controller = Robolectric.buildActivity(MessageComposeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MessageComposeActivity compose = controller.get();
        // Waits until adapter and listView, read directly from the activity, have at least two
        // rows, so the body editor exists before it is looked up.
        Wait.until("the composer", () -> compose.adapter.getCount() >= 2 && compose.listView.getChildCount() >= 2);

        ((EditText) compose.findViewById(R.id.msg_content_editor_content_editor)).setText("Half a thought");
        // The full teardown order the system uses, with no close action from the user.
        controller.pause().stop().destroy();

        Wait.until("the draft on the server", () -> drafts.getMessageCount() > 0);
        // The typed body text is expected as the subject of the first stored draft.
        assertEquals("Half a thought", drafts.getMessages().get(0).getMimeMessage().getSubject());
    }
}
