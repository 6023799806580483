/*
 * Searches one account's cached mail for a keyword. search checks its input and flags, then runs
 * searchLocal at once if the mail cache is ready, or through SearchStepCallback once it loads.
 * searchLocal gathers mail from every folder and hands it to SearchFilterTask on a new thread.
 * Every outcome, the early empty ones included, reaches the listener through postResult on the
 * main thread.
 */
package com.syvafen.mail.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;

public final class MailSearchHelper {
    /**
     * Bound to the main looper, so results are delivered on the UI thread.
     */
    private static final Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void search(long accountId, String searchString, int flags, MailSearchListener listener) {
        if (searchString == null) {
            // A null query throws, while a null listener just returns, since no one would receive
            // the result.
            throw new IllegalArgumentException("searchString is null!");
        }

        if (listener == null) {
            return;
        }

        // Lowercased with Locale.US so matching doesn't depend on the device locale; the checks
        // compare against lowercased fields.
        String keyword = searchString.trim().toLowerCase(Locale.US);
        if (TextUtils.isEmpty(keyword)) {
            // A blank query posts null, which SearchResultTask turns into an empty list.
            postResult(accountId, searchString, flags, null, listener);
            return;
        }

        // Flag bits are 1, 2, 4, 8, 16 and 32. For example, flags 9 (1|8) enables only searchTo
        // and searchSubject.
        boolean searchTo = (flags & 1) != 0;
        boolean searchCc = (flags & 2) != 0;
        boolean searchBcc = (flags & 4) != 0;
        boolean searchSubject = (flags & 8) != 0;
        boolean searchBody = (flags & 16) != 0;
        boolean searchAttachments = (flags & 32) != 0;

        if (!searchTo && !searchCc && !searchBcc && !searchSubject && !searchBody && !searchAttachments) {
            postResult(accountId, searchString, flags, null, listener);
            return;
        }

        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.hasAccount(accountId)) {
            postResult(accountId, searchString, flags, null, listener);
            return;
        }

        AccountMailCache mailCache = AccountMailCache.forAccount(accountId);
        if (mailCache.isReady()) {
            MailSearchHelper.searchLocal(accountId, searchString, flags, listener, keyword,
                    searchTo, searchCc, searchBcc, searchSubject, searchBody, searchAttachments, mailCache);
        } else {
            // Until the cache is ready, the search waits in a listener that carries every
            // parameter.
            mailCache.addMailChangeListener(new SearchStepCallback(accountId, mailCache, searchString,
                    flags, listener, keyword, searchTo, searchCc, searchBcc, searchSubject,
                    searchBody, searchAttachments));
        }
    }

    static void searchLocal(long accountId, String searchString, int flags, MailSearchListener listener,
                            String keyword, boolean searchTo, boolean searchCc, boolean searchBcc,
                            boolean searchSubject, boolean searchBody, boolean searchAttachments,
                            AccountMailCache mailCache) {
        List allMails = new ArrayList();
        // A message stored in several folders appears more than once here; SearchFilterTask skips
        // repeats by message id.
        for (MailFolder folder : FolderCache.getInstance(accountId).getFolders()) {
            allMails.addAll(mailCache.getMailsInFolder(folder.getRowId()));
        }

        if (allMails.isEmpty()) {
            postResult(accountId, searchString, flags, null, listener);
        } else {
            ThreadPools.executeInNewThread(new SearchFilterTask(allMails, searchTo, keyword,
                    searchCc, searchBcc, searchSubject, searchBody, searchAttachments,
                    accountId, searchString, flags, listener), "search-mail");
        }
    }

    static void postResult(long accountId, String searchString, int flags, List<AbstractMessage> results,
                           MailSearchListener listener) {
        mainHandler.post(new SearchResultTask(listener, accountId, searchString, flags, results));
    }

    static boolean matchesRecord(MailAddress address, String keyword) {
        // A null address or an empty keyword never matches, and the keyword "@" matches every
        // non-null address. Otherwise each address part is lowercased and checked for the keyword
        // as a substring; for example, "exa" matches the domain "Example.org".
        boolean result = true;
        if (address == null || TextUtils.isEmpty(keyword)) {
            result = false;
        } else if (!keyword.equals("@") && !address.getDisplayName().toLowerCase(Locale.US).contains(keyword)
                && !address.getLocalPart().toLowerCase(Locale.US).contains(keyword)
                && !address.getDomain().toLowerCase(Locale.US).contains(keyword)
                && !address.getAddress().toLowerCase(Locale.US).contains(keyword)) {
            result = false;
        }
        return result;
    }
}
