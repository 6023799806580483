/*
 * Handles a click on a push-time dialog button: it calls the matching callback if one is set, then
 * always dismisses the dialog.
 */
package app.dialog;

import android.view.View;

class PushTimeButtonListener implements View.OnClickListener {

    final PushTimeDialog dialog;
    final int index;

    PushTimeButtonListener(PushTimeDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callbacks[index] != null) {
        	// Button 0 always reports -1; button 1 reports the selected item's id, or -1 when
        	// nothing is selected, as with an empty list.
        	if (index == 0) {
        		 dialog.callbacks[index].onItemSelected(dialog, index, -1L);
        	} else {
                dialog.callbacks[index].onItemSelected(dialog, index, 
                		dialog.selectedItem != null ? dialog.selectedItem.getId() : -1L);
        	}
        }
        dialog.dismiss();
    }
}
