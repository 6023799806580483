/*
 * Selects two INBOX rows in edit mode and deletes them. The list must shrink at once, while the
 * server copy is polled for up to 30 seconds, because the delete reaches the server only after the
 * undo time.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Builds a fresh row view and calls the list's long-click listener directly, passing the
     * adapter's id for that position, as a real long press would.
     */
    static void longPress(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void deletingTwoInEditModeRemovesThemFromTheServerAfterTheUndoTime() throws Exception {
        fixture = new MailFixture();
        MainActivity main = MainScreenTest.openInbox(fixture);
        ListView list = main.findViewById(R.id.message_list);
        longPress(list, 1);
        longPress(list, 2);
        main.findViewById(R.id.delete_btn).performClick();
        // Checked right after the click: one row remains locally before any server change is
        // awaited.
        assertEquals(1, MainScreenTest.subjects(list).size());
        Wait.until("the delete on the server", 30000, () -> MainScreenTest.serverSubjects(fixture, "INBOX").size() == 1);
    }
}
