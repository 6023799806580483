/*
 * Receives the weekdays chosen in the date pick dialog, stores them on the push time activity and
 * shows them formatted in the repeat row.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.helper.PushTimeHelper;

import java.util.Set;

import app.dialog.DatePickCallback;
import app.dialog.DatePickDialog;
import app.dialog.Weekday;

class PushTimePickCallback implements DatePickCallback{
    final PushTimePickActivity activity;

    PushTimePickCallback(PushTimePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DatePickDialog dialog, int which, Set<Weekday> selected) {
        // Replaces the previous selection entirely; the which argument is not used.
        activity.selectedDays = selected;
        activity.repeatContent.setText(PushTimeHelper.formatDaySet(selected,activity));
    }
}
