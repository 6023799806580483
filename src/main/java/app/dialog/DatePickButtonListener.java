/*
 * Handles a click on one of the two date-pick buttons: it calls that button's callback if one is
 * set, then always dismisses the dialog.
 */
package app.dialog;

import android.view.View;

class DatePickButtonListener implements View.OnClickListener {

    final DatePickDialog dialog;
    final int index;

    DatePickButtonListener(DatePickDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callbacks[index] != null) {
        	// Button 0 reports null; button 1 passes the dialog's live selectedDays set.
        	if (index == 0) {
        		 dialog.callbacks[index].onDateSelected(dialog, index, null);
        	} else {
                dialog.callbacks[index].onDateSelected(dialog, index, dialog.selectedDays);
        	}
        }
        dialog.dismiss();
    }
}
