/*
 * Toggles a matched contact as a recipient when its row is tapped. A selected address is removed;
 * an unselected one is added, after which the suggestion list is hidden and the input is cleared.
 */
package app.attachment;

import android.view.View;

import app.ui.ContactListFragment;

class ContactItemClickListener implements View.OnClickListener {
    final ContactListAdapter adapter;

    ContactItemClickListener(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag is the holder that ContactListAdapter.getView stored on the row, carrying the
        // bound contact's fields.
        MatchedAddressViewHolder holder = (MatchedAddressViewHolder) view.getTag();
        String key = ContactListFragment.buildAddressKey(holder.contactEmail, holder.contactAddress);
        if (this.adapter.fragment.containsAddress(key)) {
            this.adapter.fragment.removeAddress(key);
        } else {
            this.adapter.fragment.addRecipient(holder.contactName, holder.contactEmail, holder.contactAddress);
            this.adapter.listView.setVisibility(View.INVISIBLE);
            this.adapter.fragment.clearInput();
        }
        // Redraws the rows so their activated state follows the new selection.
        this.adapter.notifyDataSetChanged();
    }
}
