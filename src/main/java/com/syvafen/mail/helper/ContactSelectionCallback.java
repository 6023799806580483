package com.syvafen.mail.helper;

import android.util.LongSparseArray;

import java.util.List;

import account.AccountManager;
import app.mail.model.EmailContact;

/**
 * The contact picker screen, driven by ContactSessionHelper on the main thread.
 */
public interface ContactSelectionCallback {
    /** Contacts are being loaded. */
    void showProgress();

    /** The accounts are loaded; their contacts follow. */
    void setContactGroups(AccountManager accountManager);

    /**
     * First display of the contacts, keyed by account id; -10 holds the phone's contacts.
     */
    void showContacts(LongSparseArray<List<EmailContact>> contacts);

    /** The contacts changed after the first display. */
    void refreshContacts(LongSparseArray<List<EmailContact>> contacts);
}
