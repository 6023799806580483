/*
 * Applies the results of the background contact tasks on the main looper that ContactCache gives
 * it. Message 1 carries the map built by LoadContactsTask, message 2 the final pair from
 * DownloadContactsTask, and message 3 the partial identity sets forwarded by
 * DownloadContactsCallback. Downloaded identities go through ContactCache.putContact one at a
 * time, so they are merged like any other put instead of replacing cached entries.
 */
package account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import app.mail.model.EmailIdentity;
import app.database.AppSettings;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ContactCacheHandler extends Handler {
	final ContactCache cache;

	ContactCacheHandler(ContactCache cache, Looper looper) {
		super(looper);
		this.cache = cache;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// A null map means the query threw, so the constructor's empty map stays; loaded is
			// still set so deferred puts and searches stop being re-queued.
			case 1:
				if ((this.cache.isAccountReady()) && (msg.obj != null)) {
					this.cache.contactsByKey = ((Map) msg.obj);
					this.cache.downloadContacts();
				}
				this.cache.loaded = true;
				this.cache.notifyContactsChanged();
				this.cache.notifyContactsAdded();
				break;
			// The pair holds downloaded identities and a flag; a true flag marks the account as
			// pre-downloaded so downloadContacts returns early from then on.
			case 2:
				if (this.cache.isAccountReady()) {
					Pair<Set<EmailIdentity>, Boolean> pair = (Pair) msg.obj;
					if (pair != null) {
						Set<EmailIdentity> contacts = (Set) pair.first;
						if (contacts != null) {
							Iterator<EmailIdentity> i = contacts.iterator();
							while (i.hasNext()) {
								EmailIdentity identity = i.next();
								this.cache.putContact(identity.getLocalPart(), identity.getDomain(), identity.getDisplayName(), identity.getCorrespondingTime());
							}
						}
						Boolean boolean1 = pair.second;
						if ((boolean1 != null) && (boolean1.booleanValue())) {
							AppSettings.getInstance().setContactPreDownloaded(this.cache.accountId, true);
						}
						this.cache.notifyContactsAdded();
					}
				}
				// Cleared even on failure or a removed account so a later downloadContacts call
				// can start a new download.
				this.cache.loading = false;
				break;
			// Partial batch from DownloadContactsCallback; an empty set sends no notification.
			case 3:
				if (this.cache.isAccountReady()) {
					Set<EmailIdentity> contacts = (Set) msg.obj;
					if ((contacts != null) && (!contacts.isEmpty())) {
						Iterator<EmailIdentity> i = contacts.iterator();
						while (i.hasNext()) {
							EmailIdentity identity = i.next();
							this.cache.putContact(identity.getLocalPart(), identity.getDomain(), identity.getDisplayName(), identity.getCorrespondingTime());
						}
						this.cache.notifyContactsAdded();
					}
				}
				break;
			default:
				super.handleMessage(msg);
		}
	}
}
