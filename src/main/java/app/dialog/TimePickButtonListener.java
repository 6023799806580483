/*
 * Handles a click on a time-pick dialog button: it calls the matching callback if one is set, then
 * always dismisses the dialog.
 */
package app.dialog;

import android.view.View;

class TimePickButtonListener implements View.OnClickListener {

    final TimePickDialog dialog;
    final int index;

    TimePickButtonListener(TimePickDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callbacks[index] != null) {
        	// Button 0 reports -1 for hour, minute and time; button 1 reads the picker's hour,
        	// minute and time at the moment of the press.
        	if (index == 0) {
        		 dialog.callbacks[index].onTimeSet(dialog, index, -1, -1, -1L);
        	} else {
                dialog.callbacks[index].onTimeSet(dialog, index, 
                        dialog.picker.getSelectedHour(),
                        dialog.picker.getSelectedMinute(),
                        dialog.picker.getSelectedTime());
        	}
        }
        dialog.dismiss();
    }
}
