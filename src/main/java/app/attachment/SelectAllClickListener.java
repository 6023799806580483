/*
 * Toggles a whole sender group when its header is tapped in edit mode. A group whose stored count
 * equals its attachment count is fully cleared: its count is set to 0, its attachments are removed
 * and selectedGroupCount is decremented. Any other group becomes fully selected, so 2 of 4 chosen
 * becomes 4 of 4. In both cases the selection listener is told and the list redraws.
 */
package app.attachment;

import android.view.View;

import app.folder.EmailAddressItem;

class SelectAllClickListener implements View.OnClickListener {
    final GroupedAttachmentAdapter adapter;
    final EmailAddressItem group;

    SelectAllClickListener(GroupedAttachmentAdapter adapter, EmailAddressItem group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        final boolean isSelected = adapter.selectedCountByGroup.get(group) != null
                && adapter.selectedCountByGroup.get(group) == group.getAttachments().size();
        if (isSelected) {
            adapter.selectedCountByGroup.put(group, 0);
            adapter.selectedItems.removeAll(group.getAttachments());
            --(adapter.selectedGroupCount);
            if (adapter.selectionListener != null) {
                adapter.selectionListener.onSelectionChanged();
            }
        } else {
            adapter.selectedCountByGroup.put(group, group.getAttachments().size());
            adapter.selectedItems.addAll(group.getAttachments());
            ++(adapter.selectedGroupCount);
            if (adapter.selectionListener != null) {
                adapter.selectionListener.onSelectionChanged();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
