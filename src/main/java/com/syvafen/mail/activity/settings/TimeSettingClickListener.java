/*
 * Handles clicks on the push time picker's rows, choosing the action by the clicked view's id.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.PushTimeHelper;

class TimeSettingClickListener implements View.OnClickListener {

	final PushTimePickActivity activity;

	TimeSettingClickListener(PushTimePickActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start_time_setting_wrapper:
			// The start or end time is split into hours and minutes for the dialog, and the result
			// goes to the matching picker listener on the activity.
			PushTimeHelper.getInstance().showTimeRangeDialog(activity, PushTimeHelper.hoursOf(activity.startTime), PushTimeHelper.minutesOf(activity.startTime),
					activity.startPicker);

			break;
		case R.id.button_end_time_setting_wrapper:
			PushTimeHelper.getInstance().showTimeRangeDialog(activity, PushTimeHelper.hoursOf(activity.endTime), PushTimeHelper.minutesOf(activity.endTime),
					activity.endPicker);
			break;

		// The days dialog gets the current selection and reports changes to the activity's day
		// listener.
		case R.id.button_day_setting_wrapper:
			PushTimeHelper.getInstance().showDaysDialog(activity, activity.dayListener, activity.selectedDays);
			break;
		default:
			break;
		}
	}
}
