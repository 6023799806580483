/*
 * Drives the notification settings of one saved account. From the card it opens the push time
 * window screen, sets start and end through time dialogs, picks days in a list dialog, and leaves
 * with Back. It then checks what AppSettings stored, and that the card shows the summary once the
 * window screen's result is handed back. Last, it picks an interval in the card's own dialog and
 * checks both the stored milliseconds and the shown text. The helpers find rows, dialog items and
 * buttons by view id.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.AccountNotifyListActivity;
import com.syvafen.mail.activity.settings.PushTimePickActivity;
import com.syvafen.mail.widget.TimePickerView;

import account.AccountManager;
import account.FolderCache;
import app.database.AppSettings;
import app.mail.model.FolderType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The push time window screen and the push interval dialog, from the account's notification card. */
@RunWith(RobolectricTestRunner.class)
public class PushTimeSettingsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Makes a new row view from the adapter on each call, so text read from it reflects the
     * current settings rather than an earlier inflation.
     */
    static View card(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Returns the text of the content view inside the given row wrapper of the card.
     */
    static String content(View card, int row) {
        return ((TextView) card.findViewById(row).findViewById(R.id.content)).getText().toString();
    }

    /**
     * Clicks the positions in the given order, each on a freshly made item view with its position
     * as id. The order matters where items toggle, as the day list does.
     */
    static void tapItems(Dialog dialog, int... positions) {
        ListView items = dialog.findViewById(R.id.list);
        for (int p : positions) {
            items.performItemClick(items.getAdapter().getView(p, null, items), p, p);
        }
    }

    /**
     * The click shows the time dialog, and getLatestDialog returns it. The picker is set directly
     * and btn1 confirms.
     */
    static void pickTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePickerView) dialog.findViewById(R.id.time_pick_view)).setSelectedTime(hour, minute);
        dialog.findViewById(R.id.btn1).performClick();
    }

    @Test
    public void theWindowAndTheIntervalAreStoredAndShown() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        FolderCache.getInstance(id).requestRefresh();
        Wait.until("the folders", () -> !FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).isEmpty());
        AccountNotifyListActivity screen = Robolectric.buildActivity(AccountNotifyListActivity.class).setup().get();

        // The push time window: its own screen, left with Back.
        card(screen).findViewById(R.id.button_push_time_setting_wrapper).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        PushTimePickActivity window = Robolectric.buildActivity(PushTimePickActivity.class, open).setup().get();
        // Stored as seconds since midnight, 8 * 3600 + 30 * 60 = 30600, as the assertion below
        // checks.
        pickTime(window, R.id.button_start_time_setting_wrapper, 8, 30);
        pickTime(window, R.id.button_end_time_setting_wrapper, 18, 0);
        assertEquals("08:30", content(window.getWindow().getDecorView(), R.id.button_start_time_setting_wrapper));
        window.findViewById(R.id.button_day_setting_wrapper).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        tapItems(days, 0, 1, 3); // every day off, then Monday and Wednesday
        days.findViewById(R.id.btn1).performClick();
        window.onBackPressed();

        assertEquals(8 * 3600 + 30 * 60, AppSettings.getInstance().getPushTimeStart());
        assertEquals(18 * 3600, AppSettings.getInstance().getPushTimeEnd());
        // Monday and Wednesday become 2 and 4, the Calendar.DAY_OF_WEEK numbers that PushTimeTest
        // also stores with setPushDate.
        assertEquals("2,4", AppSettings.getInstance().getPushDate());
        // The result is not passed back by itself. receiveResult hands the window's result code
        // and intent to the first screen, and the card text is then checked to show the summary.
        shadowOf(screen).receiveResult(open, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertEquals("Mon Wed 08:30 ~ 18:00", content(card(screen), R.id.button_push_time_setting_wrapper));

        // The interval: a dialog on the card.
        card(screen).findViewById(R.id.button_push_time_space_wrapper).performClick();
        Dialog interval = ShadowDialog.getLatestDialog();
        // Position 2 is the item stored as 1800000 ms, which is 30 minutes.
        tapItems(interval, 2);
        interval.findViewById(R.id.btn1).performClick();
        assertEquals(1800000L, AppSettings.getInstance().getPushTimeSpace());
        assertEquals("30 minutes", content(card(screen), R.id.button_push_time_space_wrapper));
    }
}
