/*
 * Runs on the main thread through MailSearchHelper.postResult and hands one stored search result
 * to the listener.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.List;

final class SearchResultTask implements Runnable {
    final MailSearchListener listener;
    final long accountId;
    final String searchString;
    final int flags;
    final List results;

    SearchResultTask(MailSearchListener listener, long accountId, String searchString, int flags, List results) {
        this.listener = listener;
        this.accountId = accountId;
        this.searchString = searchString;
        this.flags = flags;
        this.results = results;
    }

    @Override
    public void run() {
        MailSearchListener target = this.listener;
        long id = this.accountId;
        String query = this.searchString;
        int searchFlags = this.flags;
        List list = this.results;
        // Early exits in MailSearchHelper post null, so the listener always gets a list, empty in
        // that case.
        if(list == null) {
            list = new ArrayList();
        }

        // target isn't checked for null here; MailSearchHelper.search returns before posting
        // anything when the listener is null.
        target.onResult(id, query, searchFlags, list);
    }
}
