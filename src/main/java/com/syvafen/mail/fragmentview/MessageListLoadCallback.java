/*
 * Reacts to load-more results for the message list. Each callback first drops events that arrive
 * while no folder is current, or whose account or folder id differs from the fragment's current
 * folder. A plain change updates the visibility and the load-more footer. A change that carries a
 * state picks an error toast, or an auth-failure broadcast, from that state code.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;
import com.syvafen.mail.util.ToastHelper;

import app.folder.FolderListener;

/** 加载更多回调 */
class MessageListLoadCallback implements FolderListener {
    final MessageListFragmentView fragment;
    MessageListLoadCallback(MessageListFragmentView fragment) {this.fragment = fragment;}
    @Override public void onChanged(long accountId, long folderId) {
        if (fragment.currFolder == null
                || accountId != fragment.currFolder.getAccountId()
                || folderId != fragment.currFolder.getFolderId()) {return;}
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
        
        // Only 1002, 2002 and 2004 get their own branch, and any other state falls to the generic
        // load-more error toast. For 2002 no toast is shown; AuthErrorManager listeners get
        // LOAD_MORE_ERROR_AUTH_FAIL with the account id instead.
        switch (state) {
            case 1002:
                ToastHelper.showMessage(
                        fragment.getResources().getString(R.string.load_more_error_network_error), true);
                break;
            case 2002:
                AuthErrorManager.getInstance()
                        .notifyListeners(AuthErrorType.LOAD_MORE_ERROR_AUTH_FAIL, accountId);
                break;
            case 2004:
                ToastHelper.showMessage(
                        fragment.getResources().getString(R.string.load_more_error_wrong_result), true);
                break;
            default:
                ToastHelper.showMessage(
                        fragment.getResources().getString(R.string.load_more_error), true);
        }
    }
}
