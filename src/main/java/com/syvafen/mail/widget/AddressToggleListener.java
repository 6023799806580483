/*
 * Flips a clicked address label between its short form and its full local@domain form. The current
 * form is kept in the AddressTag stored as the view's tag, and the container is asked to lay out
 * again because the text width changes.
 */
package com.syvafen.mail.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Toggles an address between display name and local+domain.
 */
class AddressToggleListener implements View.OnClickListener {
    final AddressContainer container;

    AddressToggleListener(AddressContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be an AddressTag, and the view must be a TextView.
        final AddressTag address = (AddressTag) v.getTag();
        switch (address.state) {
            case COLLAPSED:
                address.state = AddressState.EXPANDED;
                ((TextView) v).setText(address.recipient.getLocalPart() + "@" + address.recipient.getDomain());
                container.requestLayout();
                break;
            case EXPANDED:
                address.state = AddressState.COLLAPSED;
                // Collapsing prefers the display name, and when that is empty or null only the
                // local part is shown; for example, a recipient with no name and local part
                // "support" shows "support".
                if (!TextUtils.isEmpty(address.recipient.getDisplayName())) {
                    ((TextView) v).setText(address.recipient.getDisplayName());
                } else {
                    ((TextView) v).setText(address.recipient.getLocalPart());
                }
                container.requestLayout();
                break;
        }
    }
}
