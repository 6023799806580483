/*
 * Runnable that, when run, asks the new-mail notifier to schedule a sync for its owner trigger's
 * account and folder.
 */
package com.syvafen.mail.push;

import com.syvafen.mail.helper.NewMailNotifier;

class NewMessageTask implements Runnable {

    final RefreshTrigger owner;

    NewMessageTask(RefreshTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NewMailNotifier.getInstance().scheduleSync(owner.accountInfo.getAccountId(), owner.folderInfo.getRowId());
    }
}
