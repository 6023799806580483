/*
 * Observes refresh results for the message list and follows the same pattern as the load-more
 * callback, with refresh-specific texts. Events are dropped while no folder is current, or when
 * they are for any folder other than the fragment's current one. A plain change ends the list's
 * refresh state, calls the title bar's onPause, then updates the visibility and the load-more
 * footer. A change with a state chooses an error toast or an auth-failure broadcast.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;
import com.syvafen.mail.util.ToastHelper;

import app.folder.FolderObserver;

/** 列表刷新回调 */
class MessageListRefreshCallback implements FolderObserver {
    final MessageListFragmentView fragment;
    MessageListRefreshCallback(MessageListFragmentView fragment) {this.fragment = fragment;}
    
    @Override public void onChanged(long accountId, long folderId) {
        if (fragment.currFolder == null
                || accountId != fragment.currFolder.getAccountId()
                || folderId != fragment.currFolder.getFolderId()) {return;}
        fragment.messageList.stopRefreshing();
        fragment.titleBar.onPause();
        fragment.updateVisibility();
        fragment.updateLoadMoreFooter();
    }
    @Override public void onChanged(long accountId, long folderId, long totalCount, long currentCount) {
        if (fragment.currFolder != null
                && accountId == fragment.currFolder.getAccountId()
                && folderId != fragment.currFolder.getFolderId()) {}
    }
    @Override public void onChanged(long accountId, long folderId, long totalCount, long currentCount, int state) {
        if (fragment.currFolder == null
                || accountId != fragment.currFolder.getAccountId()
                || folderId != fragment.currFolder.getFolderId()) {return;}
        
        // States 1002, 2002 and 2004 each have a branch, and every other value shows the generic
        // refresh error. Any state passed here therefore produces either a message or a broadcast.
        switch (state) {
            case 1002:
                ToastHelper.showMessage(
                        fragment.getResources().getString(R.string.refresh_error_network_error), true);
                break;
            case 2002:
                // An auth failure is not toasted; listeners registered with AuthErrorManager get
                // REFRESH_ERROR_AUTH_FAIL with the account id.
                AuthErrorManager.getInstance()
                        .notifyListeners(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, accountId);
                break;
            case 2004:
                ToastHelper.showMessage(
                        fragment.getResources().getString(R.string.refresh_error_wrong_result), true);
                break;
            default:
                ToastHelper.showMessage(
                        fragment.getResources().getString(R.string.refresh_error), true);
        }
    }
}
