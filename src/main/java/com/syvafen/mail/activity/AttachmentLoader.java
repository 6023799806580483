/*
 * Loads attachment data for the default account, or for account id -1 when there is none, and
 * fills the activity's attachment list. When loadAttachment returns true the list is refreshed at
 * once; otherwise a progress dialog is shown, and LoadCallback later dismisses it and refreshes,
 * or closes the activity on failure. refreshList narrows the threads to the current person or
 * keeps them all, then hands them to the selector filtered by the pending destination,
 * download-only flag and file type.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.ThreadListLoader;

import account.AccountManager;
import app.folder.EmailAddressItem;
import app.mail.model.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AttachmentLoader {
    final AttachmentManagementDetailActivity activity;
    private AccountManager accountManager;
    AttachmentLoader(AttachmentManagementDetailActivity value) {
        super();
        activity = value;
        this.accountManager = null;
    }

    /**
     * reloadOnSuccess goes both to the callback and to the direct refresh, where it picks
     * reloadFilter over applyFilter.
     */
    final void load(boolean reloadOnSuccess) {
        this.accountManager = AccountManager.getInstance();
        Account defaultAccount = accountManager.getDefaultAccount();
        boolean loadBoolean;
        if (null == defaultAccount) {
            com.syvafen.mail.helper.AttachmentLoader loader1 = new com.syvafen.mail.helper.AttachmentLoader(-1L);
            loadBoolean = loader1.loadAttachment(new LoadCallback(this, reloadOnSuccess));
        } else {
            long accountId = defaultAccount.getAccountId();
            com.syvafen.mail.helper.AttachmentLoader loader1 = new com.syvafen.mail.helper.AttachmentLoader(accountId);
            loadBoolean = loader1.loadAttachment(new LoadCallback(this, reloadOnSuccess));
        }
        if (loadBoolean) {
            refreshList(reloadOnSuccess);
        } else {
            activity.showProgressDialog(activity.getString(R.string.loading));
        }
    }

    /**
     * In single mode only the item whose address equals currentPerson's is kept, as a new
     * one-element list; if none matches or currentPerson is null, activity.attachments keeps its
     * previous value.
     */
    final void refreshList(boolean pending) {
        List<EmailAddressItem> loadThreads = new ThreadListLoader().loadThreads(false);
        if (activity.single) {
            Iterator<EmailAddressItem> it = loadThreads.iterator();
            while (it.hasNext()) {
                EmailAddressItem emailAddressItem = it.next();
                if (activity.currentPerson != null && emailAddressItem.getAddress().equals(activity.currentPerson.getAddress())) {
                    activity.attachments = new ArrayList<EmailAddressItem>();
                    activity.attachments.add(emailAddressItem);
                    break;
                }
            }
        } else {
            activity.attachments = (ArrayList<EmailAddressItem>) loadThreads;
        }

        activity.attachmentSelector.setAttachments(activity.attachments);
        // Both branches pass the same arguments; only the selector method differs.
        if (pending) {
            activity.attachmentSelector.reloadFilter(activity.pendingOperation.destination, activity.isOnlyDownload, activity.showFileType);
        } else {
            activity.attachmentSelector.applyFilter(activity.pendingOperation.destination, activity.isOnlyDownload, activity.showFileType);
        }
    }
}
