/*
 * Ends a folder-list refresh when the sync for the current folder's account reports back. A plain
 * change stops the refreshing indicator. A change with an error code first informs the user or the
 * auth error listeners, then does the same cleanup. Both paths unregister this listener, so it
 * serves a single refresh.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;
import com.syvafen.mail.util.ToastHelper;

import account.FolderResultListener;

class FolderSyncCallback implements FolderResultListener {

    final FolderListFragmentView folderFragment;

    FolderSyncCallback(FolderListFragmentView folderFragment) {
        this.folderFragment = folderFragment;
    }

    @Override
    public void onChanged(long accountId) {
        // Reports for other accounts, or arriving when no folder is current, are ignored and leave
        // the listener registered.
        if (this.folderFragment.currentFolder != null && this.folderFragment.currentFolder.getAccountId() == accountId) {
            this.folderFragment.folderSettings.removeStateListener(this);
            this.folderFragment.listView.stopRefreshing();
        }
    }

    @Override
    public void onChangedWithCode(long accountId, int errorCode) {
        if (this.folderFragment.currentFolder != null && this.folderFragment.currentFolder.getAccountId() == accountId) {
            String message = null;
            // Codes 1002 and 2004 show their own messages, and 2002 raises an auth failure for the
            // account with no toast. Any other code, such as 1003, shows the generic refresh
            // error.
            switch (errorCode) {
            case 1002:
                message = this.folderFragment.getContext().getString(R.string.refresh_error_network_error);
                ToastHelper.showMessage(message, true);
                break;
            case 2002:
                AuthErrorManager.getInstance().notifyListeners(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, accountId);
                break;
            case 2004:
                message = this.folderFragment.getContext().getString(R.string.refresh_error_wrong_result);
                ToastHelper.showMessage(message, true);
                break;
            default:
                message = this.folderFragment.getContext().getString(R.string.refresh_error);
                ToastHelper.showMessage(message, true);
                break;
            }
            // Cleanup runs after the message, so the error path also leaves the list idle and the
            // listener removed.
            this.folderFragment.folderSettings.removeStateListener(this);
            this.folderFragment.listView.stopRefreshing();
        }
    }
}
