/*
 * Hook passed to the retry strategies to schedule another attempt after delayMS.
 */
package com.syvafen.mail.push;

import app.mail.model.Account;
import app.mail.model.MailFolder;

interface RetryScheduler {
    void scheduleRetry(final Account accountInfo, final MailFolder folderInfo, long delayMS);
}
