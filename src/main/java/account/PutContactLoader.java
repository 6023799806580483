/*
 * Builds the merged contact for one putContact call as a SerialTask queued on the account's
 * SerialTaskExecutor. prepareInput fetches the cached contact for the address, doInBackground
 * merges it with the new nickname and time, and onResult stores the merge. Storing updates
 * contactsByKey, submits a database write through SaveContactTask and notifies contact listeners.
 */
package account;

import android.text.TextUtils;

import app.mail.model.EmailContact;

import com.syvafen.mail.helper.PinyinDictionary;
import com.syvafen.mail.util.SerialTask;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PutContactLoader extends SerialTask {
	final ContactCache cache;
	final String localPart;
	final String domain;
	final String nickname;
	final long time;

	PutContactLoader(ContactCache cache, String taskName, String localPart, String domain, String nickname, long time) {
		super(taskName);
		this.cache = cache;
		this.localPart = localPart;
		this.domain = domain;
		this.nickname = nickname;
		this.time = time;
	}

	@Override
	public void onResult(Object result) {
		storeContact((EmailContact) result);
	}

	@Override
	public Object prepareInput() {
		return getCached();
	}

	@Override
	public Object doInBackground(Object input) {
		return mergeContact((EmailContact) input);
	}

	public EmailContact getCached() {
		return this.cache.contactsByKey.get(ContactCache.contactKey(this.localPart, this.domain));
	}

	public EmailContact mergeContact(EmailContact contact) {
		EmailContact merged = null;
		PinyinDictionary pinyinDictionary = PinyinDictionary.getInstance();
		List<Set<String>> pinyinList = new ArrayList<>();
		List<Set<String>> initialList = new ArrayList<>();
		// For each character: its dictionary pinyins, or the character itself when none are known,
		// plus a parallel set of the first letters of those entries.
		for (int i = 0; i < this.nickname.length(); i++) {
			char c = this.nickname.charAt(i);
			Set<String> pinyin = pinyinDictionary.getPinyins(c);
			if (pinyin.isEmpty()) {
				pinyin.add(String.valueOf(c));
			}
			Set<String> initial = new HashSet<>();
			for (String s : pinyin) {
				initial.add(s.substring(0, 1));
			}
			pinyinList.add(pinyin);
			initialList.add(initial);
		}
		Set<String> pinyinSet = PinyinDictionary.combinePinyins(pinyinList);
		String chosen = null;
		if (!pinyinSet.isEmpty()) {
			// chosen, stored as the nickname hint, is the first entry of the combined full-pinyin
			// set, taken before the initials are added to it.
			chosen = pinyinSet.iterator().next();
		}
		// Initial combinations join the full ones so both end up in the contact's pinyin set.
		pinyinSet.addAll(PinyinDictionary.combinePinyins(initialList));
		// A new address starts with no old nicknames.
		if (contact == null) {
			merged = new EmailContact(cache.accountId, localPart, domain, nickname, pinyinSet, this.time, new HashSet<>(), chosen);
		} else {
			// Example: cached "Bob" at time 100; putting "Robert" at 50 keeps "Bob" current and
			// adds "Robert" to old nicknames, while putting it at 200 makes "Robert" current with
			// "Bob" old; equal times count as newer.
			if (this.time < contact.getCorrespondingTime()) {
				// an older nickname only goes into the old nickname set
				if (!TextUtils.isEmpty(this.nickname)) {
					Set<String> oldNicknames = new HashSet<>(contact.getOldNicknames());
					oldNicknames.add(nickname);
					// Removing the current name keeps it from being both current and old.
					oldNicknames.remove(contact.getDisplayName());
					merged = new EmailContact(cache.accountId, contact.getLocalPart(), contact.getDomain(), contact.getDisplayName(), contact.getNicknamePinyins(),
							contact.getCorrespondingTime(), oldNicknames, contact.getNicknameHint());
				}
			} else {
				Set<String> oldNicknames = new HashSet<>(contact.getOldNicknames());
				oldNicknames.add(contact.getDisplayName());
				// Drops the new name from the old set if it was used before.
				oldNicknames.remove(nickname);
				merged = new EmailContact(cache.accountId, contact.getLocalPart(), contact.getDomain(), nickname, pinyinSet, this.time, oldNicknames, chosen);
			}
		}
		// Null only when an older put carries an empty nickname; storeContact then changes
		// nothing.
		return merged;
	}

	public void storeContact(EmailContact contact) {
		// If the account is no longer present the merge is dropped.
		if (this.cache.isAccountReady() && contact != null) {
			this.cache.contactsByKey.put(ContactCache.contactKey(contact), contact);
			ThreadPools.submitDefault(new SaveContactTask(this, contact));
			this.cache.notifyContactsAdded();
		}
	}
}
