package com.syvafen.mail.push;

import account.ContactRemovedListener;

class AccountChangeListener implements ContactRemovedListener {

    final PushManager manager;

    AccountChangeListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRemoved(long recordId) {
        // The removed id is treated as an account id: stop push now, restart after the next sync.
        this.manager.onOneAccountChanged2(recordId);

    }

}
