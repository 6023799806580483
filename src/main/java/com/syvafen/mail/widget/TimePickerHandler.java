/*
 * Animates the time picker's hour and minute wheels through a message loop: what 1 moves hours,
 * what 2 moves minutes, and arg1 carries the pixel distance. Each message applies its distance.
 * While the matching scroller is still running, it sends the next message with the distance moved
 * since the previous position.
 */
package com.syvafen.mail.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimePickerHandler extends Handler {
	final TimePickerView timePickerView;

	public TimePickerHandler(TimePickerView timePickerView, Looper looper) {
		super(looper);
		this.timePickerView = timePickerView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			if (msg.arg1 != 0) {
				timePickerView.scrollHours(msg.arg1);
				timePickerView.invalidate();
			}
			if (timePickerView.hourScroller.computeScrollOffset()) {
				Message dest = Message.obtain();
				dest.what = 1;
				// The distance since the last step; e.g. previous 30 and current 45 sends 15.
				dest.arg1 = (int) (timePickerView.hourScroller.getCurrY() - timePickerView.hourPrevOffset);
				timePickerView.handler.sendMessage(dest);
				timePickerView.hourPrevOffset = timePickerView.hourScroller.getCurrY();
			} else {
				// When the scroller ends, the previous position resets to 0 and queued hour
				// messages are dropped. A fling then ends with a snap to centre.
				timePickerView.hourPrevOffset = 0.0F;
				timePickerView.handler.removeMessages(1);
				if (timePickerView.hourFlinging) {
					timePickerView.snapHourToCenter();
					timePickerView.hourFlinging = false;
				}
			}
			break;
		case 2:
			if (msg.arg1 != 0) {
				timePickerView.scrollMinutes(msg.arg1);
				timePickerView.invalidate();
			}
			if (timePickerView.minuteScroller.computeScrollOffset()) {
				Message dest = Message.obtain();
				dest.what = 2;
				dest.arg1 = (int) (timePickerView.minuteScroller.getCurrY() - timePickerView.minutePrevOffset);
				timePickerView.handler.sendMessage(dest);
				timePickerView.minutePrevOffset = timePickerView.minuteScroller.getCurrY();
			} else {
				// Same ending as the hour wheel: reset, drop queued minute messages, and snap
				// after a fling.
				timePickerView.minutePrevOffset = 0.0F;
				timePickerView.handler.removeMessages(2);
				if (timePickerView.minuteFlinging) {
					timePickerView.snapMinuteToCenter();
					timePickerView.minuteFlinging = false;
				}
			}
			break;
		default:
			break;
		}
	}
}
