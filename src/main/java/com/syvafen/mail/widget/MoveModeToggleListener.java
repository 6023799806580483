/*
 * Toggles the fragment view between the MOVE and EDIT operation modes on each click, and any mode
 * other than MOVE switches to MOVE. The "move" operation is logged on every click, in both
 * directions.
 */
package com.syvafen.mail.widget;

import android.view.View;

import com.syvafen.mail.fragmentview.OperationMode;

class MoveModeToggleListener implements View.OnClickListener {

    final ToolBar4MessageListFragmentView toolBar;

    MoveModeToggleListener(ToolBar4MessageListFragmentView toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        if (toolBar.fragmentView.getOperationMode() == OperationMode.MOVE) {
            toolBar.fragmentView.setOperationMode(OperationMode.EDIT);
        } else {
            toolBar.fragmentView.setOperationMode(OperationMode.MOVE);
        }
        ToolBar4MessageListFragmentView.logEditOperation(toolBar, "move");
    }
}
