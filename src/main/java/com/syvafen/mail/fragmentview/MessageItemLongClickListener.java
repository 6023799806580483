/*
 * A long press starts selection. From normal mode it records a statistics event with the list
 * style and entry type, then switches to the no-selection edit mode. In every mode it toggles the
 * pressed item.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;
import android.widget.AdapterView;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

import app.folder.ListItem;

class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final MessageListFragmentView fragmentView;

    MessageItemLongClickListener(MessageListFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        if (this.fragmentView.operationMode == OperationMode.NORMAL) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("show_type", this.fragmentView.threadMode ? "ThreadMode" : "CardMode");
            params.put("enter_type", "LongPress");
            PushStatistics.recordEventWithParams("msg_list_change_to_editmode", params);
            this.fragmentView.setOperationMode(OperationMode.NOSELECTEDEDIT);
        }
        this.fragmentView.messageAdapter.toggleSelected(item);
        // Returning true consumes the press, so no ordinary click follows it.
        return true;
    }
}
