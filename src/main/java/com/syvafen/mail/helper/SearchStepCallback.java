/*
 * Holds a search that arrived before the account's mail cache was ready, keeping every parameter
 * so searchLocal can run later unchanged.
 */
package com.syvafen.mail.helper;

import account.AccountMailCache;
import account.IdCallback;

final class SearchStepCallback implements IdCallback {
    final long accountId;
    final AccountMailCache mailCache;
    final String searchString;
    final int flags;
    final MailSearchListener listener;
    final String keyword;
    final boolean searchTo;
    final boolean searchCc;
    final boolean searchBcc;
    final boolean searchSubject;
    final boolean searchBody;
    final boolean searchAttachments;

    SearchStepCallback(long accountId, AccountMailCache mailCache, String searchString, int flags, MailSearchListener listener, String keyword, boolean searchTo, boolean searchCc, boolean searchBcc, boolean searchSubject, boolean searchBody, boolean searchAttachments) {
        super();
        this.accountId = accountId;
        this.mailCache = mailCache;
        this.searchString = searchString;
        this.flags = flags;
        this.listener = listener;
        this.keyword = keyword;
        this.searchTo = searchTo;
        this.searchCc = searchCc;
        this.searchBcc = searchBcc;
        this.searchSubject = searchSubject;
        this.searchBody = searchBody;
        this.searchAttachments = searchAttachments;
    }

    @Override
    public void onAccountEvent(long loadedAccountId) {
        // Events for other accounts are ignored and leave this listener registered.
        if (loadedAccountId == this.accountId) {
            // Unregisters before searching, so the search runs once per callback even if the cache
            // reports the account again.
            this.mailCache.removeMailChangeListener(this);
            // searchLocal runs on the thread that delivered the event; only the filtering itself
            // moves to a new thread.
            MailSearchHelper.searchLocal(this.accountId, this.searchString, this.flags, this.listener, this.keyword, this.searchTo, this.searchCc, this.searchBcc, this.searchSubject, this.searchBody, this.searchAttachments, this.mailCache);
        }

    }
}
