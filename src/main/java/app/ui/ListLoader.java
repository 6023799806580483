/*
 * Loads the list for the attachment management fragment. It starts an AttachmentLoader for the
 * default account. It then either fills the adapter at once or shows the waiting dialog until
 * LoadCallback reports back.
 */
package app.ui;

import account.AccountManager;
import app.mail.model.Account;

import com.syvafen.mail.helper.AttachmentLoader;
import com.syvafen.mail.helper.ThreadListLoader;

class ListLoader {
    final AttachmentManagementFragment fragment;
    private AccountManager account;

    ListLoader(AttachmentManagementFragment fragment) {
        this.fragment = fragment;
    }
    
    final void load() {
        account = AccountManager.getInstance();
        Account defaultAccount = account.getDefaultAccount();
        AttachmentLoader loader = null;
        if(defaultAccount == null) {
            // -1 is used when there is no default account.
            loader = new AttachmentLoader(-1L);
        }else {
            loader = new AttachmentLoader(defaultAccount.getAccountId());
        }
        // A true result is applied right away; otherwise LoadCallback later hides the dialog and
        // applies the list, or finishes the activity.
        final boolean loadComplete = loader.loadAttachment(new LoadCallback(this));
        if (loadComplete) {
            applyAttachments();
        } else {
            fragment.showLoading();
        }
    }
    
    final void applyAttachments() {
        ThreadListLoader loader = new ThreadListLoader();
        // The rows come from ThreadListLoader rather than from the AttachmentLoader. The adapter
        // is cleared and refilled on every call.
        fragment.attachments = loader.loadThreads(true);
        fragment.adapter.clearItems();
        fragment.adapter.addItems(fragment.attachments);
        fragment.adapter.notifyDataSetChanged();
    }
}
