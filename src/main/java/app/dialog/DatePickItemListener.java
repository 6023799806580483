/*
 * Toggles weekday rows when tapped, keeping each item's selected flag and the dialog's
 * selectedDays set in step, then notifies the adapter so the rows redraw.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

class DatePickItemListener implements AdapterView.OnItemClickListener {
    
    final DatePickDialog dialog;
    final DatePickAdapter adapter;
    
    DatePickItemListener(DatePickDialog dialog, DatePickAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ReceivedDateFormat data = dialog.items.get(position);
    	
    	// Tapping EVERYDAY sets every row to the opposite of EVERYDAY's current state.
    	if (data.getWeekday() == Weekday.EVERYDAY) {
    		if (data.isSelected()) {
    			for (ReceivedDateFormat d : dialog.items) {
    				d.setSelected(false);
    				dialog.selectedDays.remove(d.getWeekday());
    			}
    		} else {
    			for (ReceivedDateFormat d : dialog.items) {
    				d.setSelected(true);
    				dialog.selectedDays.add(d.getWeekday());
    			}
    		}
    	} else {
    		if (data.isSelected()) {
    			data.setSelected(false);
    			dialog.selectedDays.remove(data.getWeekday());
    		} else {
    			data.setSelected(true);
    			dialog.selectedDays.add(data.getWeekday());
    		}
    		
    		// After a single day is toggled, EVERYDAY is checked only when EVERYDAY is not already
    		// in the set and all seven days are in it, i.e. size reaches 8 - 1 = 7. Otherwise
    		// EVERYDAY is cleared; unchecking Friday from a full week, for example, drops the set
    		// from 8 to 7 and then removes EVERYDAY, leaving 6.
    		ReceivedDateFormat everyDay = dialog.items.get(0);
    		if (!dialog.selectedDays.contains(Weekday.EVERYDAY)
    				&& dialog.selectedDays.size() == dialog.items.size() - 1) {
				dialog.selectedDays.add(everyDay.getWeekday());
				everyDay.setSelected(true);
    		} else {
    			dialog.selectedDays.remove(everyDay.getWeekday());
    			everyDay.setSelected(false);
    		}
    	}
    	
    	adapter.notifyDataSetChanged();
    }
}
