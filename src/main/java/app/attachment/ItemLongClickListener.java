/*
 * Turns a long press outside edit mode into entering edit mode with the pressed attachment
 * selected. It resets the adapter's selection, adds the item, raises its group's count, redraws
 * the list, tells the selection listener that edit mode started and records a statistics event. It
 * returns true only in that case, so a long press in edit mode is left unconsumed.
 */
package app.attachment;

import android.view.View;

import app.folder.EmailAddressItem;
import app.mail.model.AttachmentInfo;
import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class ItemLongClickListener implements View.OnLongClickListener {
    final GroupedAttachmentAdapter adapter;
    final int position;
    final AttachmentInfo item;

    ItemLongClickListener(GroupedAttachmentAdapter adapter, int position, AttachmentInfo item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean longClicked = false;
        if (!adapter.editMode) {
            longClicked = true;
            adapter.enterEditMode();
            final EmailAddressItem group = adapter.groups.get(position);
            // default select the clicked item
            adapter.selectedItems.add(item);
            // enterEditMode has just cleared the counts, so this group's count goes from 0 to 1.
            int count = 0;
            if (adapter.selectedCountByGroup.get(group) != null) {
                count = adapter.selectedCountByGroup.get(group);
            }
            ++count;
            adapter.selectedCountByGroup.put(group, count);
            adapter.notifyDataSetChanged();

            if (adapter.selectionListener != null) {
                adapter.selectionListener.onEditModeEntered();
            }
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("enter_type", "long_press");
            PushStatistics.recordEventWithParams("attachment_management_change_to_editmode", params);
        }
        return longClicked;
    }
}
