/*
 * Runs one contact-address search across several accounts and a local contact cache, and gathers
 * the answers. search records which ids must still reply, starts a query per account and one local
 * query, and SearchResultListener fills results and clears ids as replies arrive. The UI callback
 * is held weakly, so a search whose caller has been collected produces no callbacks. A new search
 * clears pending ids and results, and replies that carry an older query are ignored by the
 * listener.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import account.ContactCache;
import account.LocalContactCache;
import app.folder.MatchedAddress;
import app.mail.model.EmailContact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人地址搜索会话，汇总各账户的查询结果
 */
public class SearchSession {
    WeakReference<SearchCallback> callback;
    /**
     * Ids that have not reported yet; the listener removes each one as it replies and delivers the
     * results when the set becomes empty.
     */
    HashSet<Long> pendingIds = new HashSet<Long>();
    HashSet<MatchedAddress> results;
    long primaryId;
    String query;
    private SearchResultListener listener;

    public SearchSession(SearchCallback ob, long primaryId) {
        this.results = new HashSet<>();
        this.listener = new SearchResultListener(this);
        if (ob == null)
            throw new IllegalArgumentException("ob should not be null.");
        this.callback = new WeakReference(ob);
        this.primaryId = primaryId;
    }

    @SuppressWarnings("unchecked")
    public void search(List<Long> accounts, String query) {
        SearchCallback cb = callback.get();
        if (cb != null) {
            if (query == null) query = "";
            this.query = query;

            pendingIds.clear();
            results.clear();

            // 记入等待查询结果的账户 id
            long id;
            for (Long accId : accounts) {
                id = accId.longValue();
                // Negative account ids are skipped; zero is kept.
                if (id >= 0)
                    pendingIds.add(id);
            }
            // -10 is always added, so the session also waits for a reply reported under that id;
            // the id > 0 loop below never starts an account search for it.
            pendingIds.add(-10L);

            cb.onSearchStart(query);

            // Since -10 was just added, pendingIds is not empty here, so an empty query is what
            // takes this path, and the UI gets an empty list right after onSearchStart.
            if (pendingIds.isEmpty() || TextUtils.isEmpty(query)) {
                cb.onResults(new ArrayList<MatchedAddress>(), query);
                return;
            }

            // 开启每个账户单独查询
            for (Iterator<Long> iter = pendingIds.iterator(); iter.hasNext(); ) {
                id = iter.next().longValue();
                if (id > 0) {
                    ContactCache.getInstance(id).search(this.query, this.listener);
                }
            }
            LocalContactCache.getInstance().search(this.query, listener);
        }
    }

	/**
     * 将查询结果添加到结果列表
     *
     * @param mailAddresses 邮件地址列表
     * @param level         查询准确等级
     * @param isPrimary     是否是主账户的结果
     */
	final void addMessages(List<EmailContact> mailAddresses, int level, boolean isPrimary) {
        if (mailAddresses != null) {
            MatchedAddress searchResult;
            for (EmailContact mailAddress : mailAddresses) {
                // Contacts without both a local part and a domain are skipped.
                if (mailAddress != null && !TextUtils.isEmpty(mailAddress.getLocalPart())
                        && !TextUtils.isEmpty(mailAddress.getDomain())) {
                    searchResult =
                            new MatchedAddress(null, mailAddress.getDisplayName(), mailAddress.getNicknameHint(),
                                    mailAddress.getLocalPart(), mailAddress.getDomain(), level, isPrimary);
                    // Membership follows MatchedAddress.equals; when an equal entry already
                    // exists, a primary-account match replaces it so the kept entry carries the
                    // primary flag and this level, while a non-primary duplicate is discarded.
                    if (!results.add(searchResult) && isPrimary) {
                        results.remove(searchResult);
                        results.add(searchResult);
                    }
                }
            }
        }
    }
}
