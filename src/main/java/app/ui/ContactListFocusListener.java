/*
 * Passes focus from the fragment's root view to the contact editor, so touching blank space lets
 * the user keep typing.
 */
package app.ui;

import android.view.View;

class ContactListFocusListener implements View.OnFocusChangeListener {
    final ContactListFragment fragment;

    ContactListFocusListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.contactEditView.requestFocus();
        }
    }
}
