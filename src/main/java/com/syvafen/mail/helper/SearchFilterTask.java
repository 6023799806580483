/*
 * Filters the collected messages for one search on a worker thread, then posts the matches through
 * MailSearchHelper.postResult. A header pass checks addresses and subject for each distinct
 * message id. A content pass then adds messages whose ids MailContentCache.searchMsgIds returns
 * for body or attachment text. Matches keep list order with header matches first, and each message
 * id appears at most once.
 */
package com.syvafen.mail.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.attachment2.MailContentCache;
import app.mail.model.AbstractMessage;
import app.mail.model.MailAddress;

final class SearchFilterTask implements Runnable {
    /**
     * Input to filter: the mail gathered from all folders, possibly holding the same message id
     * more than once.
     */
    final List results;
    final boolean searchTo;
    final String keyword;
    final boolean searchCc;
    final boolean searchBcc;
    final boolean searchSubject;
    final boolean searchBody;
    final boolean searchAttachments;
    final long accountId;
    final String searchString;
    final int flags;
    final MailSearchListener listener;

    SearchFilterTask(List results, boolean searchTo, String keyword, boolean searchCc,
                     boolean searchBcc, boolean searchSubject, boolean searchBody,
                     boolean searchAttachments, long accountId, String searchString,
                     int flags, MailSearchListener listener) {
        this.results = results;
        this.searchTo = searchTo;
        this.keyword = keyword;
        this.searchCc = searchCc;
        this.searchBcc = searchBcc;
        this.searchSubject = searchSubject;
        this.searchBody = searchBody;
        this.searchAttachments = searchAttachments;
        this.accountId = accountId;
        this.searchString = searchString;
        this.flags = flags;
        this.listener = listener;
    }

    @Override
    public void run() {
        List matchedMails = new ArrayList();
        try {
            // matchedIds blocks duplicate results across both passes; seenIds makes the header
            // pass look only at the first copy of each message id.
            Set matchedIds = new HashSet();
            Set seenIds = new HashSet();

            for (AbstractMessage msg : (List<AbstractMessage>) this.results) {
                if (!seenIds.contains(msg.getMsgId())) {
                    seenIds.add(msg.getMsgId());

                    // searchTo (flag bit 1) is tested against the From addresses.
                    if (this.searchTo) {
                        boolean matched = false;
                        for (MailAddress addr : msg.getFrom()) {
                            if (MailSearchHelper.matchesRecord(addr, this.keyword)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            matchedMails.add(msg);
                            matchedIds.add(msg.getMsgId());
                            // continue skips the remaining checks once a message is added, so this
                            // pass never adds one message twice.
                            continue;
                        }
                    }

                    // searchCc (bit 2) is tested against the To addresses.
                    if (this.searchCc) {
                        boolean matched = false;
                        for (MailAddress addr : msg.getTo()) {
                            if (MailSearchHelper.matchesRecord(addr, this.keyword)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            matchedMails.add(msg);
                            matchedIds.add(msg.getMsgId());
                            continue;
                        }
                    }

                    // searchBcc (bit 4) is tested against the Cc addresses.
                    if (this.searchBcc) {
                        boolean matched = false;
                        for (MailAddress addr : msg.getCc()) {
                            if (MailSearchHelper.matchesRecord(addr, this.keyword)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            matchedMails.add(msg);
                            matchedIds.add(msg.getMsgId());
                            continue;
                        }
                    }

                    // The subject is lowercased to compare with the already lowercased keyword.
                    if (this.searchSubject && msg.getSubject().toLowerCase(Locale.US).contains(this.keyword)) {
                        matchedMails.add(msg);
                        matchedIds.add(msg.getMsgId());
                    }
                }
            }

            if (this.searchBody || this.searchAttachments) {
                Set contentMatchIds = MailContentCache.searchMsgIds(
                        this.accountId, this.keyword, this.searchBody, this.searchAttachments);
                if (!contentMatchIds.isEmpty()) {
                    // This pass walks the full list again, repeats included, and matchedIds keeps
                    // each id to one entry. Example: for the list [A, A, B], where A's subject
                    // matches and B's body matches, the result is [A, B].
                    for (AbstractMessage msg : (List<AbstractMessage>) this.results) {
                        if (!matchedIds.contains(msg.getMsgId()) && contentMatchIds.contains(msg.getMsgId())) {
                            matchedMails.add(msg);
                            matchedIds.add(msg.getMsgId());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // ignore search errors
        }

        // Any Throwable above is swallowed, so the listener still gets the matches found up to
        // that point, possibly an empty list.
        MailSearchHelper.postResult(this.accountId, this.searchString, this.flags, matchedMails, this.listener);
    }
}
