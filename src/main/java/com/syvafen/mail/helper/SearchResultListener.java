/*
 * Receives per-account contact search results for a SearchSession and merges them into the
 * session's result set, giving each category its own match level. Once every pending id has
 * reported, it sorts the results and hands them to the UI callback.
 */
package com.syvafen.mail.helper;

import app.folder.MatchedAddress;
import app.mail.model.EmailContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 所有账户的结果都返回后通知UI回调
 */
class SearchResultListener implements account.SearchCallback {
    final SearchSession owner;

    SearchResultListener(SearchSession owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(long accountId, String query,
                         List<EmailContact> exactSenders, List<EmailContact> exactReceivers,
                         List<EmailContact> prefixSenders, List<EmailContact> prefixReceivers,
                         List<EmailContact> contains, List<EmailContact> pinyins,
                         List<EmailContact> domains, List<EmailContact> asciis,
                         List<EmailContact> simPys, List<EmailContact> addrNameHanzis) {
        SearchCallback cb;
        // Replies are dropped if the callback has been collected, the query changed since they
        // were requested, or this id already reported or was never pending, so stale or duplicate
        // replies cannot alter the current search.
        if (((cb = owner.callback.get()) != null) && owner.query.equals(query) && owner.pendingIds.contains(accountId)) {
            // 判断当前结果是否来自主账户
            boolean isPrimary = (owner.primaryId == accountId);
            // Removing the id before merging makes a second reply from the same account fail the
            // check above.
            owner.pendingIds.remove(accountId);
            // 按对应等级排列
            owner.addMessages(exactSenders, 0, isPrimary);
            owner.addMessages(prefixSenders, 1, isPrimary);
            owner.addMessages(exactReceivers, 2, isPrimary);
            owner.addMessages(prefixReceivers, 4, isPrimary);
            // contains gets level 3, ahead of prefixReceivers at 4, so the levels do not follow
            // the parameter order.
            owner.addMessages(contains, 3, isPrimary);
            owner.addMessages(pinyins, 5, isPrimary);
            owner.addMessages(domains, 6, isPrimary);
            owner.addMessages(asciis, 7, isPrimary);
            owner.addMessages(simPys, 8, isPrimary);
            owner.addMessages(addrNameHanzis, 9, isPrimary);
            if (owner.pendingIds.isEmpty()) {
                // 排序后通过回调回传所有查询结果
                List results = new ArrayList();
                for (Iterator iter = owner.results.iterator(); iter.hasNext(); ) {
                    results.add((MatchedAddress) iter.next());
                }
                // The order comes from MatchedAddress's own comparison.
                Collections.sort(results);
                cb.onResults(results, owner.query);
            }
        }
    }
}
