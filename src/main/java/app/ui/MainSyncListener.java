/*
 * Waits on an account's folder cache after MainFragment found no inbox, and handles only events
 * for the fragment's current account. On success, it picks the first inbox if one now exists and
 * switches to it. On an error code, it shows a toast or an auth-error notification and retries
 * selection without a folder. Either way, it first removes the fragment's sync listener, so each
 * registration reacts once.
 */
package app.ui;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;
import com.syvafen.mail.util.ToastHelper;

import app.folder.MailFolder;

import java.util.List;

import account.FolderResultListener;

class MainSyncListener implements FolderResultListener {

    final MainFragment fragment;

    MainSyncListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(long accountId) {
        // Events for any account other than the currently selected one are ignored.
        if (fragment.account.getId() != accountId) {
            return;
        }
        List<MailFolder> inboxFolders = MailFolder.listByType(fragment.account.getId(), fragment.getInboxType());
        if (!inboxFolders.isEmpty()) {
            fragment.folder = inboxFolders.get(0);
        }
        fragment.syncTask.removeStateListener(fragment.syncListener);
        // If the refresh still produced no inbox, the folder id is -1000L, and resolveAndLoad
        // searches for an inbox again.
        long folderId = fragment.folder == null ? -1000L : fragment.folder.getId();
        fragment.switchAccountFolder(accountId, folderId);
    }

    @Override
    public void onChangedWithCode(long accountId, int code) {
        if (fragment.account.getId() != accountId) {
            return;
        }
        // Code 1002 shows the network-error message, code 2002 notifies the auth-error listeners,
        // code 2004 shows the wrong-result message, and any other code shows the generic refresh
        // error.
        switch (code) {
            case 1002:
                ToastHelper.showMessage(fragment.getString(R.string.refresh_error_network_error), true);
                break;
            case 2002:
                AuthErrorManager.getInstance().notifyListeners(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MainActivity, accountId);
                break;
            case 2004:
                ToastHelper.showMessage(fragment.getString(R.string.refresh_error_wrong_result), true);
                break;
            default:
                ToastHelper.showMessage(fragment.getString(R.string.refresh_error), true);
                break;
        }
        fragment.syncTask.removeStateListener(fragment.syncListener);
        // Switching with no folder id makes resolveAndLoad look up the inbox again.
        fragment.switchAccount(accountId);
    }
}
