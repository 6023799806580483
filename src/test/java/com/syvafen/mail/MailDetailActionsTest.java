/*
 * Checks the star, the orientation item and mark unread on an open message in MailDetailActivity
 * against a synced account. Each action is confirmed on the GreenMail server by polling the
 * report's flags in INBOX until they change, because the server lags behind the screen.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.syvafen.mail.activity.MailDetailActivity;

import app.mail.model.AbstractMessage;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailDetailActionsTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    /**
     * True when the server's FLAGGED state for the report matches on, so the same helper waits for
     * both the set star and the cleared star.
     */
    boolean flagged(boolean on) throws Exception {
        return synced.serverFlags("INBOX", "Quarterly report").contains(Flags.Flag.FLAGGED) == on;
    }

    @Test
    public void theStarTogglesTheOrientationTurnsAndMarkUnreadClosesTheScreen() throws Exception {
        synced = new SyncedInbox();
        AbstractMessage mail = synced.mail("Quarterly report");
        MailDetailActivity activity = MailDetailTest.openLoaded(synced, mail);
        ListView list = activity.findViewById(R.id.mail_list);
        // Opening the mail marks it read; the test waits for SEEN on the server before it changes
        // any other flag.
        Wait.until("the read flag on the server", () -> synced.serverFlags("INBOX", "Quarterly report")
                .contains(Flags.Flag.SEEN));

        // The star of the open message: on, then off again.
        list.findViewById(R.id.marked_icon_imageview).performClick();
        Wait.until("the star on the server", () -> flagged(true));
        // The star icon is looked up anew on each poll and must show as selected.
        Wait.until("the star drawn", () -> list.findViewById(R.id.marked_icon_imageview).isSelected());
        list.findViewById(R.id.marked_icon_imageview).performClick();
        Wait.until("the star off on the server", () -> flagged(false));

        // The "more" menu turns the screen.
        activity.findViewById(R.id.more_btn).performClick();
        MailDetailMoveDeleteTest.menuItem(R.id.orientation_btn).performClick();
        // The orientation item requests landscape for the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Mark unread: the screen closes and the server loses the read flag.
        activity.findViewById(R.id.more_btn).performClick();
        MailDetailMoveDeleteTest.menuItem(R.id.unread_btn).performClick();
        assertTrue(activity.isFinishing());
        // The cache shows the mail as unread at once, while the server follows later, hence the
        // wait below.
        assertTrue(synced.mail("Quarterly report").isUnread());
        Wait.until("unread on the server", () -> !synced.serverFlags("INBOX", "Quarterly report")
                .contains(Flags.Flag.SEEN));
    }
}
