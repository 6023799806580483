/*
 * Keeps the message list's operation mode in step with the selection. An empty selection moves
 * EDIT to NOSELECTEDEDIT and MOVE to NOSELECTEDMOVE, and a non-empty selection moves them back.
 */
package com.syvafen.mail.fragmentview;

import app.attachment.SelectionListener;
import app.folder.ListItem;

import java.util.Set;

/** 选择变化回调 */
class MessageListOperationModeListener implements SelectionListener {
    final MessageListFragmentView fragment;
    MessageListOperationModeListener(MessageListFragmentView fragment) {this.fragment = fragment;}
    @Override public void onSelectionChanged(Set<ListItem> selected) {
        // NORMAL mode ignores selection changes, so an empty selection there never enters a
        // NOSELECTED mode. A mode already matching the selection, such as EDIT with items
        // selected, triggers no setOperationMode call.
        if (fragment.operationMode == OperationMode.NORMAL) {return;}
        
        // 编辑 -> 未选中编辑；移动 -> 未选中移动
        if (selected.isEmpty()) {
            if (fragment.operationMode == OperationMode.EDIT) {
                fragment.setOperationMode(OperationMode.NOSELECTEDEDIT);
            } else if (fragment.operationMode == OperationMode.MOVE) {
                fragment.setOperationMode(OperationMode.NOSELECTEDMOVE);
            }
        } else {
            // 未选中编辑 -> 编辑；未选中移动 -> 移动
            if (fragment.operationMode == OperationMode.NOSELECTEDEDIT) {
                fragment.setOperationMode(OperationMode.EDIT);
            } else if (fragment.operationMode == OperationMode.NOSELECTEDMOVE) {
                fragment.setOperationMode(OperationMode.MOVE);
            }
        }
    }
}
