/*
 * Toggles a contact as a recipient when its row is clicked, reading the row's holder from the view
 * tag and updating the adapter's fragment.
 */
package app.attachment;

import android.view.View;

import app.ui.ContactListFragment;

class ContactClickListener implements View.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactClickListener(ContactExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();
		// Builds the same key that the adapter uses for display and highlighting, so the add and
		// remove decision matches the row's state.
		String address = ContactListFragment.buildAddressKey(
				holder.contactAddress, holder.avatarKey);
		if (adapter.fragment.containsAddress(address)) {
			adapter.fragment.removeAddress(address);
		} else {
			adapter.fragment.addRecipient(holder.contactName,
					holder.contactAddress, holder.avatarKey);
		}
	}

}
