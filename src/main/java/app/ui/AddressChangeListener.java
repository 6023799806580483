/*
 * Relays contact editor events to the owning ContactListFragment. Added addresses go through its
 * addRecipient, removals drop the address tag and refresh the group list, and typed text starts a
 * contact search.
 */
package app.ui;

import com.syvafen.mail.helper.SearchSession;
import com.syvafen.mail.widget.AddressEditListener;

class AddressChangeListener implements AddressEditListener {
    final ContactListFragment fragment;

    AddressChangeListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddressAdded(String name, String local, String domain) {
        fragment.addRecipient(name, local, domain);
    }

    @Override
    public void onAddressRemoved(String name, String local, String domain, Object tag) {
        // Only the first copy of an address gets a tag, so removing an untagged duplicate leaves
        // addedAddressTags and the list unchanged.
        if (null != tag && fragment.addedAddressTags.remove(tag)) {
            fragment.groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch(String input) {
        if (fragment.contactSearcher == null) {
            fragment.contactSearcher = new SearchSession(fragment, fragment.currentAccountId);
        }

        fragment.contactSearcher.search(fragment.accountIds, input);
    }
}
