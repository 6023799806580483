/*
 * Keeps at most one group expanded. Clicking the expanded group collapses it and hides the index
 * bar, and clicking any other group expands it through expandGroup.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final ContactListFragment fragment;

    GroupClickListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean hasContacts = fragment.groupAdapter.hasContacts(groupPosition);
        if (!hasContacts) {
            // Returning false leaves a group without contacts to the list's default click
            // handling.
            return false;
        }

        if (groupPosition == fragment.expandedGroup) {
            fragment.expandableList.collapseGroup(groupPosition);
            fragment.expandedGroup = -1;
            fragment.indexView.setVisibility(View.INVISIBLE);
        } else {
            fragment.expandGroup(groupPosition);
        }

        return true;
    }
}
