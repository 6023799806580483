/*
 * Moves the single selection of the push-time list to the tapped row, then redraws the list.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

class PushTimeItemListener implements AdapterView.OnItemClickListener {
    
    final PushTimeDialog dialog;
    final PushTimeAdapter adapter;
    
    PushTimeItemListener(PushTimeDialog dialog, PushTimeAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	PushTimeItem item = dialog.items.get(position);
    	
    	if (dialog.selectedItem == null) {
    		dialog.selectedItem = item;
    		item.setSelected(true);
    	} else if (dialog.selectedItem.getId() != item.getId()) {
    		item.setSelected(true);
    		dialog.selectedItem.setSelected(false);
    		dialog.selectedItem = item;
    	}
    	adapter.notifyDataSetChanged();
    }
}
