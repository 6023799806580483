/*
 * Starts a contact search for a prefix against one account's cached contacts. Blank input or an
 * empty cache posts all-null result lists through the main-looper handler. Otherwise
 * ContactSearchTask gets the lower-cased prefix, the prefix as passed and a snapshot list of the
 * contacts on a new "search-contact" thread.
 */
package account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.mail.model.EmailContact;

import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactSearcher {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void search(String emailAddrPrefix, long accountId, Map<String, EmailContact> contacts, SearchCallback callback) {
		String lowerCasePrefix = emailAddrPrefix.toLowerCase(Locale.US);
		// Trimming only decides blankness: "  " gives null results, while " bo" is searched with
		// its leading space.
		if (TextUtils.isEmpty(lowerCasePrefix.trim())) {
			postResult(callback, emailAddrPrefix, accountId, null, null, null, null, null, null, null, null, null, null);
		} else {
			// The copy gives the search thread a list that later changes to the cache's map can't
			// alter.
			List<EmailContact> contactList = new ArrayList<>(contacts.values());
			if (contactList.isEmpty()) {
				postResult(callback, emailAddrPrefix, accountId, null, null, null, null, null, null, null, null, null, null);
			} else {
				ThreadPools.executeInNewThread(new ContactSearchTask(lowerCasePrefix, contactList, callback, emailAddrPrefix, accountId), "search-contact");
			}
		}
	}

	/**
	 * Posts instead of calling, so the callback runs on the main looper whichever thread invokes
	 * postResult.
	 */
	static void postResult(SearchCallback callback, String emailAddrPrefix, long accountId, List<EmailContact> addrPrefixMatches, List<EmailContact> nameHintMatches,
	                       List<EmailContact> namePrefixMatches, List<EmailContact> nameContainMatches, List<EmailContact> addrStartMatches,
	                       List<EmailContact> addrContainMatches, List<EmailContact> labelStartMatches, List<EmailContact> labelContainMatches,
	                       List<EmailContact> domainStartMatches, List<EmailContact> domainContainMatches) {
		mainHandler.post(new SearchResultDispatcher(callback, accountId, emailAddrPrefix, addrPrefixMatches, nameHintMatches, namePrefixMatches, nameContainMatches,
				addrStartMatches, addrContainMatches, labelStartMatches, labelContainMatches, domainStartMatches, domainContainMatches));
	}
}
