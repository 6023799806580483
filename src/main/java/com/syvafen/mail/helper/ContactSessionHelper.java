package com.syvafen.mail.helper;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import account.AccountListener;
import account.AccountManager;
import account.ContactCache;
import account.LocalContactCache;
import account.ContactChangeListener;
import account.SyncDoneListener;
import app.mail.model.Account;
import app.mail.model.EmailContact;

/**
 * Loads the contacts of every account and the phone's contacts (id -10) for the contact picker.
 * Waits for the accounts, then for every contact cache, and hands the contacts to the callback;
 * later changes of any cache refresh them. Runs on the main thread.
 */
public final class ContactSessionHelper {
    /** Id under which the phone's contacts are reported. */
    static final long LOCAL_CONTACTS_ID = -10L;

    final ContactSelectionCallback callback;
    final AccountManager accountManager;
    private final List<Long> accountIds = new ArrayList<Long>();
    private boolean shown = false;
    private boolean released = false;
    /** True once the caches are listened to. */
    private boolean listening = false;

    private final SyncDoneListener accountsLoadedListener = new SyncDoneListener() {
        @Override
        public void onDone() {
            accountManager.removeAccountListener(this);
            onAccountsLoaded();
        }
    };

    private final AccountListener contactsListener = new AccountListener() {
        @Override
        public void onAccountChanged(long accountId) {
            deliverContacts();
        }
    };

    private final ContactChangeListener localContactsListener = new ContactChangeListener() {
        @Override
        public void onChanged() {
            deliverContacts();
        }
    };

    private ContactSessionHelper(ContactSelectionCallback callback) {
        this.callback = callback;
        this.accountManager = AccountManager.getInstance();
    }

    /**
     * Starts loading for the callback; call release() when it goes away.
     */
    public static ContactSessionHelper attach(ContactSelectionCallback callback) {
        ContactSessionHelper helper = new ContactSessionHelper(callback);
        helper.start();
        return helper;
    }

    private void start() {
        callback.showProgress();
        if (accountManager.isLoaded()) {
            onAccountsLoaded();
        } else {
            accountManager.addAccountListener(accountsLoadedListener);
        }
    }

    final void onAccountsLoaded() {
        if (released) {
            return;
        }
        callback.setContactGroups(accountManager);
        for (Account account : accountManager.getAccounts()) {
            if (account != null && account.getAccountId() >= 0) {
                accountIds.add(account.getAccountId());
                ContactCache.getInstance(account.getAccountId()).addAccountListener(contactsListener);
            }
        }
        LocalContactCache.getInstance().addChangeListener(localContactsListener);
        listening = true;
        deliverContacts();
    }

    /**
     * Hands over the contacts once every cache has loaded: the first time through showContacts,
     * afterwards through refreshContacts.
     */
    final void deliverContacts() {
        if (released) {
            return;
        }
        for (Long id : accountIds) {
            if (!ContactCache.getInstance(id).isLoaded()) {
                return;
            }
        }
        LocalContactCache localContacts = LocalContactCache.getInstance();
        if (!localContacts.isLoaded()) {
            return;
        }
        LongSparseArray<List<EmailContact>> contacts = new LongSparseArray<List<EmailContact>>();
        for (Long id : accountIds) {
            contacts.put(id, ContactCache.getInstance(id).getContacts());
        }
        contacts.put(LOCAL_CONTACTS_ID, localContacts.getContacts());
        if (!shown) {
            shown = true;
            callback.showContacts(contacts);
        } else {
            callback.refreshContacts(contacts);
        }
    }

    /**
     * Stops all listening; the callback is not called again.
     */
    public void release() {
        released = true;
        accountManager.removeAccountListener(accountsLoadedListener);
        if (listening) {
            for (Long id : accountIds) {
                ContactCache.getInstance(id).removeAccountListener(contactsListener);
            }
            LocalContactCache.getInstance().removeChangeListener(localContactsListener);
        }
    }
}
