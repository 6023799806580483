/*
 * Picks the reconnect delay for the IDLE retry base class from one of two fixed tables of seconds.
 * HIGH_HIGH priority uses its own table and any other priority, null included, uses the default
 * table. The result is in milliseconds.
 */
package com.syvafen.mail.push;

import com.syvafen.mail.helper.SyncPriority;
import app.mail.model.Account;
import app.mail.model.MailFolder;

class IdleRetryStrategyShort extends IDLERetryStrategy {
    private static final long[] defaultDelays = new long[]{
            30, 30, 180, 180, 270, 270, 270, 570, 570, 570, 1770};

    private static final long[] highHighDelays = new long[]{
            5, 15, 30, 30, 30, 30, 30, 30, 45, 45, 45, 60};


    IdleRetryStrategyShort(final Account accountInfo, final MailFolder folderInfo, long delayMS, RetryScheduler scheduler) {
        super(accountInfo, folderInfo, delayMS, scheduler);
    }

    @Override
    protected long computeReconnectDelay(int reconnectCount, SyncPriority syncPriority) {
        // A count of zero or below counts as the first attempt, so the index below is never
        // negative.
        int restriedCount = reconnectCount < 1 ? 1 : reconnectCount;
        long[] delaysWithLevel = null;
        if (SyncPriority.HIGH_HIGH.equals(syncPriority)) {
            delaysWithLevel = highHighDelays;
        } else {
            delaysWithLevel = defaultDelays;
        }

        // Count 1 maps to index 0, so count 3 at default priority gives 180 * 1000 = 180000 ms.
        // Past the eleventh entry every count reuses the last, 1770000 ms.
        return restriedCount - 1 < delaysWithLevel.length ? delaysWithLevel[restriedCount - 1] * 1000
                : delaysWithLevel[delaysWithLevel.length - 1] * 1000;
    }
}
