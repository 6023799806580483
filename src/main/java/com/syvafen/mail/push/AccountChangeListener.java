package com.syvafen.mail.push;

import account.ServerChangeListener;

class AccountChangeListener implements ServerChangeListener {

    final PushManager manager;

    AccountChangeListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRemoved(long recordId) {
        // An account whose servers changed or that is gone: stop push now, restart after the next sync.
        this.manager.onOneAccountChanged(recordId);

    }

}
