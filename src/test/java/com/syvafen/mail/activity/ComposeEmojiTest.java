/*
 * Opens a blank composer, puts "Thanks " in the body with the cursor at the end and clicks the
 * emoji switch button. It waits for the emoji panel and for an EmojiconGridView whose first cell
 * has a tag, clicks that cell and expects the emoji to follow the text. ComposeScreen.find locates
 * the grid in the panel's view tree.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;
import com.syvafen.mail.widget.EmojiconGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeEmojiTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** The emoji button opens the panel; a tapped emoji lands in the body at the cursor. */
    @Test
    public void aTappedEmojiGoesIntoTheBody() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        MessageComposeActivity compose = ComposeScreen.blank(id);
        EditText body = (EditText) compose.findViewById(R.id.msg_content_editor_content_editor);
        body.setText("Thanks ");
        // With the cursor after all 7 characters, the insertion at the cursor becomes an append.
        body.setSelection(body.length());

        compose.findViewById(R.id.activity_msg_compose_emotion_keyborad_switch_btn).performClick();
        Wait.until("the emoji panel", () -> compose.emojiconWidget.getVisibility() == View.VISIBLE);
        Wait.until("the emoji", () -> {
            EmojiconGridView grid = (EmojiconGridView) ComposeScreen.find(compose.emojiconWidget, EmojiconGridView.class);
            // The first cell must have a tag, not just exist, before it is clicked.
            return grid != null && grid.getChildCount() > 0 && grid.getChildAt(0).getTag() != null;
        });
        ((EmojiconGridView) ComposeScreen.find(compose.emojiconWidget, EmojiconGridView.class)).getChildAt(0).performClick();

        // 0x1f604 lies above 0xFFFF, so Character.toChars returns a surrogate pair and the
        // expected text is 9 chars long.
        assertEquals("Thanks " + new String(Character.toChars(0x1f604)), body.getText().toString());
    }
}
