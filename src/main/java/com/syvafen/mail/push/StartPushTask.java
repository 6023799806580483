/*
 * Runnable that records a push-start statistics event for the owner trigger's receive server
 * address and ignores any Throwable, so the thread it runs on is never disturbed.
 */
package com.syvafen.mail.push;

import com.syvafen.mail.util.PushStatistics;

class StartPushTask implements Runnable {

    final RefreshTrigger owner;

    StartPushTask(RefreshTrigger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            PushStatistics.recordPushStart(owner.accountInfo.getReceiveServerAddr());
        } catch (Throwable e) {

        }
    }
}
